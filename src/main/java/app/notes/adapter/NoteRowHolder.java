/*
 * Caches the views of one folder-layout row for SelectableListAdapter; unlike FolderRowHolder it
 * holds no folder, because that adapter reads folders by position.
 */
package app.notes.adapter;

import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selverel.zaldero.objects.EditTextWithBack;

public final class NoteRowHolder {

	public EditTextWithBack editText;
	public ImageButton deleteButton;
	public ImageButton editButton;
	public ImageButton cancelButton;
	public RadioButton radioButton;
	public TextView titleView;
	public TextView countView;
	public ImageButton pinnedIcon;
	
}
