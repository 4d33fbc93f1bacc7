// Stand-in for a library internal that no job reaches; it only lets CompatUtils compile.
package popup;

import android.widget.PopupWindow;
import widget.PopupHost;

public class PopupWindowHelper {

    public static void setOverlapAnchor(PopupHost popup, boolean overlapAnchor) {
    }

    public static void setWindowLayoutType(PopupWindow popupWindow, int layoutType) {
    }
}
