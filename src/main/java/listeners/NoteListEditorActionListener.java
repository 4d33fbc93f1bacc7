/*
 * Moves the cursor through a checklist when the keyboard action is pressed in an item's text
 * field. Each item is a LinearLayout row whose child 0 is a CheckBox and child 1 the EditText.
 * Checked rows sit in doneItemsLayout and unchecked ones in checkItemsLayout, and the handler
 * searches the container that matches the row's box.
 */
package listeners;

import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selverel.zaldero.activities.EditNoteListActivity;
import com.selverel.zaldero.objects.EditTextWithBack;

public final class NoteListEditorActionListener implements TextView.OnEditorActionListener {
    public final EditNoteListActivity activity;
    public final EditText             editText;

    public NoteListEditorActionListener(EditNoteListActivity editNoteListActivity, EditTextWithBack editTextWithBack) {
        activity = editNoteListActivity;
        editText = editTextWithBack;
    }

    // On "next", moves focus to the following item of the same list; after the last unchecked item a new one is added.
    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        int DEFAULT_ID = EditNoteListActivity.DEFAULT_ID;
        EditNoteListActivity EditNoteListActivity = activity;
        boolean z = false;
        // Only action code 5 is handled; any other code returns false, leaving the action
        // unconsumed.
        if (i == 5) {
            LinearLayout linearLayout = (LinearLayout) editText.getParent();
            boolean checked = ((CheckBox) linearLayout.getChildAt(0)).isChecked();
            z = true;
            if (checked) {
                // indexOfChild gives -1 when the row is not in that container, so the next index
                // becomes 0 and focus goes to the first row. Example: a row at index 2 of 4 moves
                // focus to index 3, while a row at index 3 finds no successor.
                int iIndexOfChild = EditNoteListActivity.doneItemsLayout.indexOfChild(linearLayout) + 1;
                if (iIndexOfChild < EditNoteListActivity.doneItemsLayout.getChildCount()) {
                    LinearLayout linearLayout2 = (LinearLayout) EditNoteListActivity.doneItemsLayout.getChildAt(iIndexOfChild);
                    if (linearLayout2 != null) {
                        EditText editText = (EditText) linearLayout2.getChildAt(1);
                        if (editText != null) {
                            editText.requestFocus();
                        }
                    }
                }
            } else {
                int iIndexOfChild2 = EditNoteListActivity.checkItemsLayout.indexOfChild(linearLayout) + 1;
                if (iIndexOfChild2 < EditNoteListActivity.checkItemsLayout.getChildCount()) {
                    LinearLayout linearLayout3 = (LinearLayout) EditNoteListActivity.checkItemsLayout.getChildAt(iIndexOfChild2);
                    if (linearLayout3 != null) {
                        EditText editText2 = (EditText) linearLayout3.getChildAt(1);
                        if (editText2 != null) {
                            editText2.requestFocus();
                        }
                    }
                } else {
                    // In the unchecked list, passing the last row calls the activity's click
                    // handler with addItemButton, as if that button were pressed.
                    EditNoteListActivity.onClick(EditNoteListActivity.addItemButton);
                }
            }
        }
        // True is returned for action 5 even when no field received focus.
        return z;
    }
}
