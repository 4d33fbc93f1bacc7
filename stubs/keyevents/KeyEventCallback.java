// Stand-in for a library internal that no job reaches; it only lets CompatUtils compile.
package keyevents;

import android.view.KeyEvent;

public interface KeyEventCallback {

    boolean superDispatchKeyEvent(KeyEvent event);
}
