// Stand-in for a library internal that no job reaches; it only lets CompatUtils compile.
package colors;

import android.content.Context;
import android.content.res.ColorStateList;

public class ColorResourcesCompat {

    public static ColorStateList getColorStateList(Context context, int resId) {
        return null;
    }
}
