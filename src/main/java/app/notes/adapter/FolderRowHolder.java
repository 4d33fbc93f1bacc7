/*
 * Caches one folder row's views as the row's tag, so each view is looked up only once per inflated
 * row. item is rebound on every getView, so button handlers act on the folder currently shown.
 */
package app.notes.adapter;

import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selverel.zaldero.objects.EditTextWithBack;

import app.notes.NoteFolder;

public final class FolderRowHolder {

    public NoteFolder item;
    public EditTextWithBack editText;
    public ImageButton deleteButton;
    public ImageButton editButton;
    public ImageButton cancelButton;
    public RadioButton radioButton;
    public TextView titleView;
    public TextView countView;
    public ImageButton pinnedIcon;

}
