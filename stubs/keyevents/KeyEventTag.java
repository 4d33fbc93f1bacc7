// Stand-in for a library internal that no job reaches; it only lets CompatUtils compile.
package keyevents;

import android.util.SparseArray;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class KeyEventTag {

    public static ArrayList viewsWithListeners;

    public Object trackedViews;
    public SparseArray capturedKeys;
    public WeakReference lastEvent;
}
