package textfield;

import android.widget.EditText;

/* Stand-in for a library internal that no job reaches; it only lets ClickHandler compile. */
public class ClearTextDelegate {
    public EditText editText;

    public void refreshIconState() {
    }
}
