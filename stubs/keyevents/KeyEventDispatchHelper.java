// Stand-in for a library internal that no job reaches; it only lets CompatUtils compile.
package keyevents;

import android.view.KeyEvent;
import android.view.View;
import java.util.WeakHashMap;

public class KeyEventDispatchHelper {

    public static WeakHashMap viewMap;

    public static boolean dispatchToListeners(View view, KeyEvent event) {
        return false;
    }
}
