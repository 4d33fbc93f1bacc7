// Stand-in for a library internal that no job reaches; it only lets AppUtils compile.
package textview;

import android.icu.text.DecimalFormatSymbols;
import java.util.Locale;

public class TextViewApi24 {

    public static DecimalFormatSymbols getDecimalFormatSymbols(Locale locale) {
        return null;
    }
}
