// Stand-in for a library internal that no job reaches; it only lets CompatUtils compile.
package attrs;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;

public class ThemedAttributes {

    public TypedArray typedArray;

    public ColorStateList getColorStateList(int index) {
        return null;
    }
}
