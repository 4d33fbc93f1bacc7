// Stand-in for a library internal that no job reaches; it only lets AppUtils compile.
package colors;

public class ColorMath {

    public static ThreadLocal tempArray;

    public static int setAlphaComponent(int color, int alpha) {
        return 0;
    }

    public static int compositeColors(int foreground, int background) {
        return 0;
    }
}
