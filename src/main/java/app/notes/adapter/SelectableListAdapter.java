/*
 * Shows folders as a single-choice list inside a fragment. It reuses the folder row layout, with
 * the edit, delete and cancel buttons hidden and a radio button shown. Tapping a row's radio or
 * title stores that row's position in selectedPosition and redraws the list, so only that row
 * appears checked. Beyond that selection, rows are display-only and no folder is changed here.
 */
package app.notes.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.selverel.zaldero.R;

import androidx.fragment.app.Fragment;
import app.notes.NoteFolder;
import zaldero.util.AppUtils;

import java.util.ArrayList;

public final class SelectableListAdapter extends ArrayAdapter implements View.OnClickListener {

    public final LayoutInflater inflater;
    public final ArrayList items;
    /**
     * Stays -1 until the first tap, so no row starts out checked.
     */
    public int selectedPosition = -1;

    public SelectableListAdapter(Fragment fragment, ArrayList items) {
        // requireContext throws IllegalStateException if the fragment is not attached, so build
        // this adapter only while it is attached.
        super(fragment.requireContext(), R.layout.listitem_folder, items);
        inflater = LayoutInflater.from(fragment.requireContext());
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(final int position) {
        return (NoteFolder) items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        NoteRowHolder rh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_folder, parent, false);
            rh = new NoteRowHolder();
            rh.deleteButton = convertView.findViewById(R.id.ib_delete);
            rh.editButton = convertView.findViewById(R.id.ib_edit);
            rh.cancelButton = convertView.findViewById(R.id.ib_cancel);
            rh.titleView = convertView.findViewById(R.id.tv_title);
            rh.editText = convertView.findViewById(R.id.et_edit);
            rh.countView = convertView.findViewById(R.id.tv_info);
            rh.pinnedIcon = convertView.findViewById(R.id.ib_locked);
            rh.radioButton = convertView.findViewById(R.id.rb_item);
            convertView.setTag(rh);
        } else {
            rh = (NoteRowHolder) convertView.getTag();
        }
        NoteFolder item = (NoteFolder) items.get(position);
        rh.titleView.setText(item.name);
        rh.titleView.setVisibility(RelativeLayout.VISIBLE);
        // Title and radio are both tagged with the Integer position, so onClick can read the
        // position from either one.
        rh.titleView.setTag(position);
        rh.titleView.setOnClickListener(this);

        // Recomputed on every bind, so a recycled row never keeps an old check. With
        // selectedPosition 2, only row 2 is checked.
        rh.radioButton.setChecked(position == selectedPosition);
        rh.radioButton.setTag(position);
        rh.radioButton.setOnClickListener(this);

        rh.editText.setText(item.name);
        rh.editText.setVisibility(RelativeLayout.GONE);

        rh.deleteButton.setVisibility(RelativeLayout.VISIBLE);
        rh.cancelButton.setVisibility(RelativeLayout.GONE);

        Drawable d = androidx.appcompat.content.res.AppCompatResources.getDrawable(parent.getContext(), R.drawable.selector_edit);
        rh.editButton.setImageDrawable(d);

        if (item.hasPassword())
            rh.pinnedIcon.setVisibility(RelativeLayout.VISIBLE);
        else
            rh.pinnedIcon.setVisibility(RelativeLayout.INVISIBLE);

        String folderInfo = String.format(parent.getContext().getString(R.string.string_qty), String.valueOf(AppUtils.countNotesInFolder(item.folderId)));
        rh.countView.setText(folderInfo);
        rh.countView.setVisibility(RelativeLayout.VISIBLE);

        // These final visibility calls override the earlier ones and leave a select-only row.
        rh.deleteButton.setVisibility(RelativeLayout.GONE);
        rh.editButton.setVisibility(RelativeLayout.GONE);
        rh.cancelButton.setVisibility(RelativeLayout.GONE);
        rh.radioButton.setVisibility(RelativeLayout.VISIBLE);

        return convertView;
    }

    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.rb_item || vid == R.id.tv_title) {
            // Tapping row 3's title sets the value to 3, and notifyDataSetChanged rebinds all
            // rows, which unchecks the previous choice.
            selectedPosition = (Integer) v.getTag();
            notifyDataSetChanged();
        }
    }
}
