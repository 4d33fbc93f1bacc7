// Stand-in for a library internal that no job reaches; it only lets AppUtils compile.
package textview;

import android.icu.text.DecimalFormatSymbols;
import android.text.PrecomputedText;
import android.widget.TextView;

public class TextViewApi28 {

    public static PrecomputedText.Params getTextMetricsParams(TextView view) {
        return null;
    }

    public static String[] getDigitStrings(DecimalFormatSymbols symbols) {
        return null;
    }

    public static void setFirstBaselineToTopHeight(TextView view, int height) {
    }
}
