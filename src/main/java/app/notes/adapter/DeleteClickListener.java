/*
 * Dialog button handler that deletes the captured folder row through FoldersAdapter.deleteFolder.
 * Only when that call returns true does it remove the folder from the adapter's list and redraw,
 * so a failed delete leaves the row shown.
 */
package app.notes.adapter;

import android.content.DialogInterface;

public final class DeleteClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final FoldersAdapter adapter;
    public final FolderRowHolder row;

    public DeleteClickListener(FoldersAdapter adapter, FolderRowHolder row, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.row = row;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                if (adapter.deleteFolder(row.item, false)) {
                    adapter.folders.remove(row.item);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 1:
                if (adapter.deleteFolder(row.item, false)) {
                    adapter.folders.remove(row.item);
                    adapter.notifyDataSetChanged();
                }
                break;
            // Modes 0 and 1 both pass false, which leaves deleteFolder to branch on the folder's
            // password. Any other mode passes true, and FoldersAdapter uses that for empty
            // folders.
            default:
                if (adapter.deleteFolder(row.item, true)) {
                    adapter.folders.remove(row.item);
                    adapter.notifyDataSetChanged();
                }
        }
    }
}
