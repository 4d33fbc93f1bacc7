// Stand-in for a library internal that no job reaches; it only lets AppUtils compile.
package textview;

import android.widget.TextView;

public class TextViewApi23 {

    public static int getBreakStrategy(TextView view) {
        return 0;
    }

    public static int getHyphenationFrequency(TextView view) {
        return 0;
    }
}
