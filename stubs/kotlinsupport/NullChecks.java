// Stand-in for a library internal that no job reaches; it only lets AppUtils compile.
package kotlinsupport;

public class NullChecks {

    public static void checkParameter(Object value, String name) {
    }
}
