/*
 * Dialog that lists folders so the user can pick one. newInstance stores the folder id to exclude
 * and sets includeEnc to true, and onCreate reads both back. onCreateView fills the shared folders
 * list through CompatUtils and binds it to a SelectableListAdapter. The caller sets
 * selectListener, and optionally pathText, before the view is made; the select handler then reads
 * adapter.selectedPosition and folders to find the choice.
 */
package app.handlers;

import com.selverel.zaldero.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.notes.adapter.SelectableListAdapter;
import androidx.appcompat.app.AppCompatDialogFragment;
import app.compat.CompatUtils;

public class FolderListDialogFragment extends AppCompatDialogFragment {

    /**
     * A value of -1 or less means no folder is excluded.
     */
    public int excludeFolderId;
    public boolean includeEnc;
    public Button selectButton;
    public TextView pathView;
    public String pathText;
    public LinearLayout searchLayout;

    public View.OnClickListener selectListener = null;

    /**
     * The adapter and the select handler both index into this list, so it is refilled in place
     * rather than replaced.
     */
    public ArrayList folders;
    public ListView listView;
    public SelectableListAdapter adapter;

    public static FolderListDialogFragment newInstance(int excludeFolderId) {
        FolderListDialogFragment folderListDialogFragment = new FolderListDialogFragment();
        Bundle args = new Bundle();
        args.putInt("excludeFolderId", excludeFolderId);
        args.putBoolean("includeEnc", true);
        folderListDialogFragment.setArguments(args);
        return folderListDialogFragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        excludeFolderId = requireArguments().getInt("excludeFolderId");
        includeEnc = requireArguments().getBoolean("includeEnc");
        setStyle(0, R.style.AppDialogTheme);
        folders = new ArrayList<>();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_folder_list, container, false);
        listView =  v.findViewById(R.id.folder_list);
        selectButton =  v.findViewById(R.id.select_button);
        selectButton.setVisibility(View.VISIBLE);

        searchLayout = v.findViewById(R.id.path_bar);
        pathView = v.findViewById(R.id.path_text);
        if (pathText != null && !pathText.isEmpty()) {
            searchLayout.setVisibility(View.VISIBLE);
            pathView.setText(pathText);
        } else {
            searchLayout.setVisibility(View.GONE);
        }

        selectButton.setOnClickListener(selectListener);
        adapter = new SelectableListAdapter(this, folders);
        listView.setAdapter(adapter);
        // Cleared before loading so that a recreated view does not duplicate entries. With
        // includeEnc false, only unencrypted folders load; otherwise a non-negative
        // excludeFolderId leaves out that one folder.
        folders.clear();
        if (!includeEnc)
            CompatUtils.loadFoldersNotEncrypted(folders);
        else if (excludeFolderId > -1)
            CompatUtils.loadFoldersExcluding(folders, excludeFolderId);
        else
            CompatUtils.loadAllFolders(folders);
        adapter.notifyDataSetChanged();
        return v;
    }
}
