/*
 * Routes View clicks to one of several actions chosen by kind. For kinds 0 and 1, a dialog's
 * stored password or text is shown in a toast. Kinds 2–4 drive a text field's end icon: clear,
 * dropdown, or password visibility toggle. Any other kind saves the adapter's pending note. Each
 * kind casts target to a fixed type, so the pair given to the constructor must match.
 */
package app.handlers;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.notes.Attachment;
import app.notes.ChecklistItem;
import app.notes.Note;
import app.notes.NoteFolder;
import app.notes.adapter.NotesAdapter;
import app.compat.CompatUtils;

import com.selverel.zaldero.R;
import com.selverel.zaldero.activities.MainActivity;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import zaldero.util.AppUtils;

import textfield.ClearTextDelegate;
import textfield.DropdownDelegate;
import textfield.PasswordToggleDelegate;

public final class ClickHandler implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public ClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Every case returns or ends after its own action; no case falls through to another.
     */
    @Override
    public final void onClick(View l) {
        switch (this.kind) {
            case 0: /* from PasswordDialog */ {
                PasswordDialog d = (PasswordDialog) target;
                // A null or empty password shows the passwordIsEmpty message instead of the value.
                if (d.password != null && !d.password.isEmpty())
                    Toast.makeText(d.getContext(), d.password, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(d.getContext(), R.string.passwordIsEmpty, Toast.LENGTH_LONG).show();
                return;
            }
            case 1: /* from ConfirmInputDialog */ {
                ConfirmInputDialog d = (ConfirmInputDialog) target;
                if (d.text != null && !d.text.isEmpty())
                    Toast.makeText(d.getContext(), d.text, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(d.getContext(), R.string.passwordIsEmpty, Toast.LENGTH_LONG).show();
                return;
            }
            case 2: {
                // With no EditText nothing happens, and the icon state is not refreshed either.
                final EditText editText = ((ClearTextDelegate) target).editText;
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null)
                        text.clear();
                    ((ClearTextDelegate) target).refreshIconState();
                }
                return;
            }
            case 3: {
                ((DropdownDelegate) target).onEndIconClick();
                return;
            }
            case 4: {
                PasswordToggleDelegate host = (PasswordToggleDelegate) target;
                if (host.textView != null) {
                    // The selection end is saved before the transformation is swapped and put back
                    // afterwards when it is not negative, so the cursor stays where it was.
                    int pos = host.textView.getSelectionEnd();
                    if (host.textView != null
                            && host.textView.getTransformationMethod() instanceof PasswordTransformationMethod)
                        host.textView.setTransformationMethod(null);
                    else
                        host.textView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    if (pos >= 0)
                        host.textView.setSelection(pos);
                    host.refreshIconState();
                }
                return;
            }

            // Any other kind treats target as a NotesAdapter. Everything runs while holding the
            // notes list's lock, so the check, the clear of currentNote and the insertion act as
            // one step against other code that locks the same list.
            default: {
                NotesAdapter adapter = (NotesAdapter) target;
                synchronized (adapter.notes) {
                    final Note n = adapter.currentNote;
                    if (n != null) {
                        // Cleared before saving, so a second click finds no note. This holds even
                        // when the save or the encryption fails.
                        adapter.currentNote = null;
                        // The folder is looked up by the note's folderId and is used without a
                        // null check.
                        final NoteFolder f = CompatUtils.getFolderById(n.folderId);
                        if (!f.hasPassword()) {
                            // When isLocked equals the activity's searchMode, the saved note is
                            // inserted at currentPosition and just that row is announced.
                            // Otherwise the whole list is reloaded through refreshNotes.
                            if (adapter.isLocked == ((MainActivity) adapter.hostActivity).searchMode) {
                                // The note is inserted only if saveNote reports success; a failed
                                // save leaves the list unchanged.
                                if (adapter.saveNote(n, false)) {
                                    adapter.notes.add(adapter.currentPosition, n);
                                    adapter.notifyItemInserted(adapter.currentPosition);
                                }
                            } else {
                                if (adapter.saveNote(n, false))
                                    ((MainActivity) adapter.hostActivity).refreshNotes();
                            }
                        } else {
                            if (adapter.isLocked == ((MainActivity) adapter.hostActivity).searchMode) {
                                // Keep the plain contents so they can be restored after saving.
                                String oldTitle = n.text;
                                String oldBody = n.heading;
                                ArrayList<ChecklistItem> oldCheckList = null;
                                if (n.checklistMode == 1)
                                    oldCheckList = ChecklistItem.copyList(n.checklistItems);
                                // Attachments are copied in every case, but checklist items only
                                // when checklistMode is 1.
                                ArrayList<Attachment> oldAttachments = Attachment.copyList(n.attachments);
                                try {
                                    // Encrypts the note in place with the activity's current
                                    // password. On failure an error is shown and the method
                                    // returns without saving; currentNote is already null, so the
                                    // note is not reinserted.
                                    n.encryptFields(((MainActivity) adapter.hostActivity).currentPassword, f.salt);
                                } catch (UnsupportedEncodingException et) {
                                    et.printStackTrace();
                                    AppUtils.showMessageDialog(adapter.context, adapter.context.getString(R.string.errorCaption),
                                            String.format(adapter.context.getString(R.string.cannotDecryptFolder), et.getMessage()));
                                    return;
                                } catch (GeneralSecurityException et) {
                                    et.printStackTrace();
                                    AppUtils.showMessageDialog(adapter.context, adapter.context.getString(R.string.errorCaption),
                                            String.format(adapter.context.getString(R.string.cannotDecryptFolder), et.getMessage()));
                                    return;
                                }
                                // Notes of a locked folder are saved encrypted, with true; the
                                // unencrypted branch passes false.
                                if (adapter.saveNote(n, true)) {
                                    adapter.notes.add(adapter.currentPosition, n);
                                    adapter.notifyItemInserted(adapter.currentPosition);
                                }
                                // The plain fields are put back whether or not the save
                                // succeeded. The note object that was just added to notes
                                // therefore holds plain contents again.
                                n.text = oldTitle;
                                n.heading = oldBody;
                                if (n.checklistMode == 1)
                                    ChecklistItem.copyInto(oldCheckList, n.checklistItems);
                                Attachment.copyInto(oldAttachments, n.attachments);
                            } else {
                                try {
                                    // No copy is taken on this path, so the note stays encrypted
                                    // in memory after it is saved and the list is reloaded.
                                    n.encryptFields(((MainActivity) adapter.hostActivity).currentPassword, f.salt);
                                } catch (UnsupportedEncodingException et) {
                                    et.printStackTrace();
                                    AppUtils.showMessageDialog(adapter.context, adapter.context.getString(R.string.errorCaption),
                                            String.format(adapter.context.getString(R.string.cannotDecryptFolder), et.getMessage()));
                                    return;
                                } catch (GeneralSecurityException et) {
                                    et.printStackTrace();
                                    AppUtils.showMessageDialog(adapter.context, adapter.context.getString(R.string.errorCaption),
                                            String.format(adapter.context.getString(R.string.cannotDecryptFolder), et.getMessage()));
                                    return;
                                }
                                // On a successful save the list is reloaded from the activity
                                // instead of inserting the note by position.
                                if (adapter.saveNote(n, true))
                                    ((MainActivity) adapter.hostActivity).refreshNotes();
                            }
                        }
                    }
                }
            }
        }
    }
}
