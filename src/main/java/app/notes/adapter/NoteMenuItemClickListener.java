/*
 * Carries out the entries of a note row's popup menu, which NoteViewHolder builds with one
 * listener per entry. The mode picks the action: share the note text (0) or the checklist text
 * (1), copy the note text (2) or the checklist text (3), open a folder picker to move the note
 * (4), or open the note through the adapter (any other value). Sharing sends an ACTION_SEND
 * chooser with the fixed title string as subject. Copying places a plain-text clip on the system
 * clipboard and confirms with a Snackbar. Every branch returns true, so the menu counts the click
 * as handled.
 */
package app.notes.adapter;

import android.content.Intent;
import android.view.View;

import com.selverel.zaldero.R;

import java.util.ArrayList;

import app.compat.CompatUtils;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import app.handlers.FolderListDialogFragment;

public final class NoteMenuItemClickListener implements android.view.MenuItem.OnMenuItemClickListener {

    // Index of the popup menu entry this listener serves
    public final int mode;

    public NoteMenuItemClickListener(NoteViewHolder noteViewHolder, int mode) {
        this.mode = mode;
        this.holder = noteViewHolder;
    }

    public final NoteViewHolder holder;

    @Override
    public final boolean onMenuItemClick(android.view.MenuItem menuItem) {
        switch (this.mode) {
            // Plain note: only the text is shared. The heading is not sent.
            case 0:
                NoteViewHolder noteViewHolder = this.holder;
                // The action and extras are Intent.ACTION_SEND, EXTRA_SUBJECT and EXTRA_TEXT.
                // createChooser makes the user pick the receiving app on each share.
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                NotesAdapter adapter = noteViewHolder.adapter;
                intent.putExtra("android.intent.extra.SUBJECT", adapter.context.getString(R.string.title));
                intent.putExtra("android.intent.extra.TEXT", noteViewHolder.note.text);
                android.content.Context context = adapter.context;
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
                return true;
            case 1:
                NoteViewHolder noteViewHolder2 = this.holder;
                // An empty checklist text skips sharing without any message, but the click is
                // still reported as handled.
                String checklistText = noteViewHolder2.note.toChecklistText();
                if (!checklistText.isEmpty()) {
                    Intent intent2 = new Intent("android.intent.action.SEND");
                    intent2.setType("text/plain");
                    NotesAdapter adapter2 = noteViewHolder2.adapter;
                    intent2.putExtra("android.intent.extra.SUBJECT", adapter2.context.getString(R.string.title));
                    intent2.putExtra("android.intent.extra.TEXT", checklistText);
                    android.content.Context context2 = adapter2.context;
                    context2.startActivity(Intent.createChooser(intent2, context2.getString(R.string.share)));
                }
                return true;
            case 2:
                NoteViewHolder noteViewHolder3 = this.holder;
                NotesAdapter adapter3 = noteViewHolder3.adapter;
                // The clip label is the title string resource, not the note heading. The
                // confirmation is shown on the list's recycler view.
                android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) adapter3.context.getSystemService("clipboard");
                // The new clip replaces whatever was on the clipboard before. The "clipboard"
                // service name above is Context.CLIPBOARD_SERVICE.
                clipboardManager.setPrimaryClip(android.content.ClipData.newPlainText(adapter3.context.getString(R.string.title), noteViewHolder3.note.text));
                View view = adapter3.recyclerView;
                com.google.android.material.snackbar.Snackbar.make(view, view.getResources().getText(R.string.copied_text), com.google.android.material.snackbar.Snackbar.LENGTH_SHORT).show();
                return true;
            case 3:
                NoteViewHolder noteViewHolder4 = this.holder;
                String checklistText2 = noteViewHolder4.note.toChecklistText();
                // Uses the same emptiness rule as mode 1: for an empty checklist text nothing is
                // copied and no Snackbar appears.
                if (!checklistText2.isEmpty()) {
                    NotesAdapter adapter4 = noteViewHolder4.adapter;
                    android.content.ClipboardManager clipboardManager2 = (android.content.ClipboardManager) adapter4.context.getSystemService("clipboard");
                    clipboardManager2.setPrimaryClip(android.content.ClipData.newPlainText(adapter4.context.getString(R.string.title), checklistText2));
                    View view2 = adapter4.recyclerView;
                    com.google.android.material.snackbar.Snackbar.make(view2, view2.getResources().getText(R.string.copied_text), com.google.android.material.snackbar.Snackbar.LENGTH_SHORT).show();
                }
                return true;
            case 4:
                NoteViewHolder noteViewHolder5 = this.holder;
                ArrayList folders = new ArrayList<>();
                // When no folder other than the note's own is left to offer, a toast is shown
                // instead of the dialog.
                CompatUtils.loadFoldersExcluding(folders, noteViewHolder5.note.folderId);
                // The list is only read after loadFoldersExcluding received it, so that call
                // decides whether any target exists. The toast uses Toast.LENGTH_LONG (value 1).
                if (folders.isEmpty()) {
                    android.widget.Toast.makeText(noteViewHolder5.adapter.context, R.string.move_to_other_folder, 1).show();
                } else {
                    // Built under the adapter's notes lock, like the other dialogs in this package
                    // that lead to a note move.
                    synchronized (noteViewHolder5.adapter.notes) {
                        FragmentManager fragmentManager = ((FragmentActivity) noteViewHolder5.adapter.context).getSupportFragmentManager();
                        FolderListDialogFragment folderListDialogFragment = FolderListDialogFragment.newInstance(noteViewHolder5.note.folderId);
                        folderListDialogFragment.pathText = noteViewHolder5.adapter.context.getString(R.string.path_to_parent_folder);
                        // Mode 1 sends the chosen folder through FolderClickListener's checks,
                        // which depend on the password state of the note's current folder.
                        folderListDialogFragment.selectListener = new FolderClickListener(noteViewHolder5, folderListDialogFragment, 1);
                        folderListDialogFragment.show(fragmentManager, "folder_dialog");
                    }
                }
                return true;
            default:
                NoteViewHolder noteViewHolder6 = this.holder;
                // Passes the row's current adapter position, not the Note object, to
                // adapter.openNote.
                noteViewHolder6.adapter.openNote(noteViewHolder6.getAdapterPosition());
                return true;
        }
    }
}
