// Stand-in for a library internal that no job reaches; it only lets AppUtils compile.
package colors;

public class ColorMath {

    public static ThreadLocal tempArray;
}
