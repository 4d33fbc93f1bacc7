package viewsupport;

import android.view.View;

/* Stand-in for a library internal that no job reaches; it only lets CallbackHandler compile. */
public class KeyEventDispatchHelper {
    public static Object performReceiveContent(View view, Object payload) {
        return null;
    }
}
