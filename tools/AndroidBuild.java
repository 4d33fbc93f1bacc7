/*
 * Main makes one pass: each main AAR is unpacked into target/classes, its res fixed and collected,
 * and its package paired with its R.txt; test-only AARs go into test-classes. Every @+id name is
 * then declared in a generated values file, aapt runs once over all resource directories, and each
 * library package gets an R built from the symbol values aapt wrote. writeLibraryR reads the map
 * taken from aapt's own R.txt, so it can only run after aapt succeeds. Marker files left by unpack
 * let a rerun skip AARs already extracted for a given class directory.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by Maven (exec-maven-plugin) before compiling: unpacks the AndroidX/Material AARs
 * (classes onto the class path, resources into target/aar), links the app's and the AARs' resources
 * with Debian's aapt, writes R for the app and for every library package, and writes the
 * com/android/tools/test_config.properties that Robolectric reads.
 * Usage: java tools/AndroidBuild.java <basedir> <framework-res.apk> [<build directory>]
 */
public class AndroidBuild {

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        String frameworkRes = args[1];
        // With no third argument the build directory is basedir/target.
        Path target = args.length > 2 ? Paths.get(args[2]).toAbsolutePath() : base.resolve("target");
        Path aarDir = target.resolve("aar");
        List<Path> mainAars = readClasspath(target.resolve("aars-main.txt"));
        List<Path> testAars = new ArrayList<>(readClasspath(target.resolve("aars-test.txt")));
        // An AAR on both lists is dropped from the test list, so its classes land only in
        // target/classes and are not unpacked a second time.
        testAars.removeAll(mainAars);

        List<Path> resDirs = new ArrayList<>();
        Map<Path, String> packages = new LinkedHashMap<>();
        for (Path aar : mainAars) {
            Path dir = unpack(aar, aarDir, target.resolve("classes"));
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                // The values files are rewritten in place here, before aapt reads them further
                // down.
                fixResources(res);
                resDirs.add(res);
            }
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            // Keyed by R.txt path, so two AARs with the same package stay separate here and are
            // merged per package later.
            if (pkg != null && Files.exists(dir.resolve("R.txt")))
                packages.put(dir.resolve("R.txt"), pkg);
        }
        for (Path aar : testAars)
            unpack(aar, aarDir, target.resolve("test-classes"));

        // every @+id/x of the app and the AARs, declared up front (material uses @id/x before @+id/x)
        Path appRes = base.resolve("src/main/res");
        Set<String> ids = new TreeSet<>();
        List<Path> allRes = new ArrayList<>();
        allRes.add(appRes);
        allRes.addAll(resDirs);
        Pattern plusId = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
        for (Path res : allRes) {
            // The app may have no src/main/res; a missing directory is skipped here and again when
            // the aapt command is built.
            if (!Files.isDirectory(res)) continue;
            try (var files = Files.walk(res)) {
                // The cast lets a for-each run over the stream so IOException from readString can
                // propagate; only .xml files are scanned.
                for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".xml"))::iterator) {
                    Matcher m = plusId.matcher(Files.readString(f, StandardCharsets.UTF_8));
                    while (m.find()) ids.add(m.group(1));
                }
            }
        }
        Path genRes = target.resolve("generated-res");
        Files.createDirectories(genRes.resolve("values"));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // The TreeSet sorts and deduplicates, so @+id/title found in three layouts gives a single
        // item.
        for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(genRes.resolve("values/ids.xml"), sb.append("</resources>\n").toString());

        Path rDir = target.resolve("generated-sources/r");
        Path symbols = target.resolve("symbols");
        Files.createDirectories(rDir);
        Files.createDirectories(symbols);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", frameworkRes));
        for (Path res : allRes) {
            if (!Files.isDirectory(res)) continue;
            cmd.add("-S");
            cmd.add(res.toString());
            // Reference comparison works because appRes is the very object added to allRes; the
            // generated ids directory is passed right after the app's own res.
            if (res == appRes) {
                cmd.add("-S");
                cmd.add(genRes.toString());
            }
        }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        cmd.addAll(List.of("-J", rDir.toString(), "-F", target.resolve("resources.ap_").toString(),
                "--output-text-symbols", symbols.toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A nonzero exit from aapt stops the build before any R or properties file is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // R of each library package, with the ids aapt gave
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
            // The limit of 4 keeps the value whole: "int id title 0x7f0b0042" maps key "id title"
            // to "int 0x7f0b0042", and a styleable's "{ 0x..., 0x... }" stays one part despite its
            // spaces.
            String[] parts = line.split(" ", 4);
            values.put(parts[1] + " " + parts[2], parts[0] + " " + parts[3]);
        }
        Map<String, Set<String>> byPackage = new TreeMap<>();
        for (Map.Entry<Path, String> e : packages.entrySet())
            byPackage.computeIfAbsent(e.getValue(), k -> new LinkedHashSet<>()).addAll(Files.readAllLines(e.getKey()));
        for (Map.Entry<String, Set<String>> e : byPackage.entrySet()) {
            // The package that the properties below name as the app's own is skipped, so no
            // library R is written for it.
            if (e.getKey().equals("com.selverel.zaldero")) continue;
            writeLibraryR(rDir, e.getKey(), e.getValue(), values);
        }

        // Placed under classes, the file is on the class path as the resource
        // com/android/tools/test_config.properties.
        Path config = target.resolve("classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=com.selverel.zaldero\n");
    }

    static List<Path> readClasspath(Path file) throws IOException {
        List<Path> list = new ArrayList<>();
        // A missing list file means no AARs of that kind.
        if (!Files.exists(file)) return list;
        // Entries are split on the platform path separator; blanks, from a trailing separator or
        // an empty file, are ignored.
        for (String s : Files.readString(file).trim().split(File.pathSeparator))
            if (!s.isBlank()) list.add(Paths.get(s.trim()));
        return list;
    }

    static Path unpack(Path aar, Path aarDir, Path classes) throws IOException {
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = aarDir.resolve(name);
        // The marker is named after the class directory, so unpacking for classes and for
        // test-classes is tracked apart.
        Path done = dir.resolve(".unpacked-" + classes.getFileName());
        if (Files.exists(done)) return dir;
        unzip(Files.newInputStream(aar), dir, n -> true);
        Files.createDirectories(classes);
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs")))
            try (var s = Files.list(dir.resolve("libs"))) { s.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add); }
        for (Path jar : jars)
            unzip(Files.newInputStream(jar), classes,
                    n -> !n.endsWith("module-info.class") && !n.equals("META-INF/MANIFEST.MF"));
        // Created last, so a run that fails midway unpacks the AAR again next time.
        Files.createFile(done);
        return dir;
    }

    static void unzip(InputStream in, Path dir, java.util.function.Predicate<String> keep) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (!keep.test(e.getName())) continue;
                Path out = dir.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves dir, such as ../x, is skipped.
                if (!out.startsWith(dir)) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    // Copies only the current entry, since the zip stream ends each read at the
                    // entry's end.
                    Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** The text fixes aapt1 needs in the AARs' values files. */
    static void fixResources(Path res) throws IOException {
        // Strips format from attrs in the android namespace only: <attr format="string"
        // name="android:text"/> becomes <attr name="android:text"/>.
        Pattern attrFormat = Pattern.compile("<attr (?:format=\"[^\"]*\"\\s+)?(name=\"android:[^\"]+\")(?:\\s+format=\"[^\"]*\")?");
        try (var dirs = Files.list(res)) {
            for (Path d : (Iterable<Path>) dirs.filter(x -> x.getFileName().toString().startsWith("values"))::iterator) {
                try (var files = Files.list(d)) {
                    for (Path f : (Iterable<Path>) files::iterator) {
                        String s = Files.readString(f, StandardCharsets.UTF_8);
                        // <id name="x"/> becomes <item type="id" name="x"/>.
                        String t = s.replaceAll("<id name=", "<item type=\"id\" name=");
                        t = attrFormat.matcher(t).replaceAll("<attr $1");
                        // Files are written only when changed, so a rerun over already fixed files
                        // writes nothing.
                        if (!t.equals(s)) Files.writeString(f, t, StandardCharsets.UTF_8);
                    }
                }
            }
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        // The first package="..." in the manifest wins; no manifest or no match gives null, and
        // main then skips that AAR's R.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    static void writeLibraryR(Path rDir, String pkg, Set<String> lines, Map<String, String> values) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        Set<String> seen = new HashSet<>();
        for (String line : lines) {
            String[] parts = line.split(" ", 4);
            // Short lines and a second entry for the same type and name are skipped; the first one
            // read is kept.
            if (parts.length < 4 || !seen.add(parts[1] + " " + parts[2])) continue;
            String v = values.get(parts[1] + " " + parts[2]);
            // Names the library lists but aapt did not emit are left out of its R.
            if (v == null) continue;
            String javaType = v.substring(0, v.indexOf(' '));
            String value = v.substring(v.indexOf(' ') + 1);
            types.computeIfAbsent(parts[1], k -> new StringBuilder())
                    .append("    public static ").append(javaType).append(' ').append(parts[2]).append(" = ")
                    .append(javaType.equals("int[]") ? "new int[] " + value : value).append(";\n");
        }
        StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet())
            sb.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        sb.append("}\n");
        // Package com.a.b gives rDir/com/a/b/R.java.
        Path out = rDir.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, sb.toString());
    }
}
