// Stand-in for a library internal that no job reaches; it only lets AppUtils compile.
package viewcompat;

import java.util.WeakHashMap;

public class KeyEventDispatchHelper {

    public static WeakHashMap viewMap;
}
