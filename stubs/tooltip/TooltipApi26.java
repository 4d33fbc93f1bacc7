// Stand-in for a library internal that no job reaches; it only lets AppUtils compile.
package tooltip;

import android.view.View;

public class TooltipApi26 {

    public static void setTooltipText(View view, CharSequence text) {
    }
}
