// Stand-in for a library internal that no job reaches; it only lets AppUtils compile.
package tooltip;

import android.view.View;

public class TooltipHandler {

    public static TooltipHandler pendingHandler;
    public static TooltipHandler activeHandler;

    public View anchor;

    public TooltipHandler(View anchor, CharSequence text) {
    }

    public static void setPendingHandler(TooltipHandler handler) {
    }

    public void hide() {
    }
}
