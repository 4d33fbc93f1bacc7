// Stand-in for a library internal that no job reaches; it only lets AppUtils compile.
package viewcompat;

import android.view.View;

public class ViewElevation {

    public static float getElevation(View view) {
        return 0;
    }
}
