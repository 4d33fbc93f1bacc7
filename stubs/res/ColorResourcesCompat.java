// Stand-in for a library internal that no job reaches; it only lets AppUtils compile.
package res;

import android.content.Context;

public class ColorResourcesCompat {

    public static int getColor(Context context, int resId) {
        return 0;
    }
}
