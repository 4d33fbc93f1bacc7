package app.focus;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

// Kind 2: a checklist row's delete button (child 2 of the field's row) shows while the item's
// field has focus and becomes INVISIBLE when it loses focus. The button may not be added yet.
public final class ItemFocusListener implements View.OnFocusChangeListener {
    public final int kind;
    public final EditText editText;

    public ItemFocusListener(int kind, EditText editText) {
        this.kind = kind;
        this.editText = editText;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (kind == 2) {
            View deleteButton = ((ViewGroup) editText.getParent()).getChildAt(2);
            if (deleteButton != null)
                deleteButton.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
