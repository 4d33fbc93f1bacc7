/*
 * Binds notes from a shared list into cards and handles deleting, restoring and reordering them in
 * the database. onBindViewHolder fills each NoteViewHolder made by onCreateViewHolder. It picks
 * checklist rows or body text, thumbnails, buttons, a timestamp and a theme background from the
 * note's flags. openNote records the chosen note and decrypts its attachments when the folder has
 * a password, then either asks through a dialog or calls deleteNote. deleteNote, swapNotes and
 * saveNote each wrap their AppUtils writes in one transaction and report failure with a toast.
 * Only deleteNote then removes the note from the list and offers an undo snackbar.
 */
package app.notes.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.selverel.zaldero.R;
import com.selverel.zaldero.activities.MainActivity;
import com.google.android.gms.internal.play_billing.A_2;
import com.google.android.material.snackbar.SnackbarContentLayout;

import java.security.GeneralSecurityException;
import java.util.List;

import app.compat.CompatUtils;
import app.handlers.ClickHandler;
import app.handlers.MultiClickListener;
import app.notes.Attachment;
import app.notes.ChecklistItem;
import app.notes.Note;
import app.notes.NoteFolder;
import app.notes.db.DatabaseHelper;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.widget.CompoundButtonCompat;
import listeners.DialogCallback;
import zaldero.util.AppUtils;
import storage.DbUtils;

/**
 * List adapter over a shared notes list. Deleted notes show a red "deleted at" time and only the
 * folder button, while other notes show their edit time with the menu and move buttons. Methods
 * that change notes lock on the list itself.
 */
public final class NotesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View the undo snackbar is attached to. The constructor only accepts a FrameLayout for it.
     */
    public final View recyclerView;
    /**
     * openNote sets these three: the index found by indexOf, the note itself, and the host's
     * searchMode at that moment. This class only writes them.
     */
    public int currentPosition;
    public Note currentNote;
    public boolean isLocked;
    /**
     * The same object as context. It is cast to NotesHost here and to MainActivity wherever the
     * password or search mode is read, so the context must be both.
     */
    public final NotesHost hostActivity;
    /**
     * Held by reference, not copied. openNote and deleteNote lock on it, and deleteNote removes
     * notes from it, so the caller's list changes too.
     */
    public final List<Note> notes;
    public final Context context;

    public NotesAdapter(Context context, FrameLayout recyclerView, List<Note> notes) {
        this.notes = notes;
        this.context = context;
        this.recyclerView = recyclerView;
        // Throws ClassCastException at construction if the context does not implement NotesHost.
        this.hostActivity = (NotesHost) context;
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a note's id shifts whenever an earlier note is removed
        // or moved.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        NoteViewHolder holder = (NoteViewHolder) viewHolder;
        Note note = notes.get(position);
        // The holder keeps the bound note so its click handling acts on this note rather than on a
        // position.
        holder.note = note;

        // All three buttons share the holder as listener. The visibility set further down decides
        // which of them can actually be tapped.
        holder.folderButton.setOnClickListener(holder);
        holder.moveButton.setOnClickListener(holder);
        holder.menuButton.setOnClickListener(holder);

        String content = note.heading;
        // The heading goes into dateView, while titleView later carries the body text.
        TextView contentView = holder.dateView;
        contentView.setText(content);

        NotesAdapter adapter = holder.adapter;
        float px = adapter.context.getResources().getDisplayMetrics().scaledDensity;
        // dateTextSize is in pixels, and dividing by scaledDensity turns it back into sp before
        // A_2.notesFontSize is added. For example, 42 px at scaledDensity 2.625 gives 16 sp, plus A_2.notesFontSize.
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, holder.dateTextSize / px + A_2.notesFontSize);

        // Rows from an earlier bind are cleared first, because RecyclerView reuses holders across
        // notes.
        holder.tagContainer.removeAllViews();
        Context context = adapter.context;
        // checklistMode 1 draws the items as rows in tagContainer instead of the text. Any other
        // value shows the text.
        if (holder.note.checklistMode == 1) {
            holder.titleView.setVisibility(View.GONE);
            holder.dateContainer.setVisibility(View.GONE);
            holder.tagContainer.setVisibility(View.VISIBLE);

            // ColorStateList uses the first state set that matches. The empty set matches every
            // state, so it must stay after state_checked or checked boxes would get grey_600 too.
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_checked},  // checked state
                    new int[]{}                               // unchecked state (empty)
            };
            int[] colors = new int[]{
                    context.getResources().getColor(R.color.grey_500), // checked color
                    context.getResources().getColor(R.color.grey_600)// unchecked color
            };

            // Caps the drawn rows. With 13 items, 10 rows are drawn and one "......" row follows.
            // With exactly 10 items no overflow row is added.
            int maxItems = 10;
            ViewGroup.LayoutParams itemLayoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            int itemCount = holder.note.checklistItems.size();
            for (int i = 0; i < Math.min(itemCount, maxItems); i++) {
                ChecklistItem item = holder.note.checklistItems.get(i);

                LinearLayout itemLayout = new LinearLayout(context);
                itemLayout.setOrientation(LinearLayout.HORIZONTAL);
                itemLayout.setLayoutParams(itemLayoutParams);

                CheckBox checkBox = new CheckBox(context);
                ColorStateList csl = new ColorStateList(states, colors);
                CompoundButtonCompat.setButtonTintList(checkBox, csl);
                // The box only mirrors item.checked. Taps do not toggle it, so the stored item
                // never changes from this list.
                checkBox.setClickable(false);
                if (item.checked) {
                    checkBox.setPaintFlags(checkBox.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
                checkBox.setChecked(item.checked);
                itemLayout.addView(checkBox);

                // Width 0 with weight 1 lets the text take all the width left after the checkbox.
                LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1.0f
                );
                // Converts 4 dp to pixels and truncates. For example, density 2.75 gives 11 px.
                int margin = (int) (4 * context.getResources().getDisplayMetrics().density);
                textLayoutParams.setMargins(0, 0, 0, margin);

                TextView textView = new TextView(context);
                textView.setLayoutParams(textLayoutParams);
                float itemPx = context.getResources().getDisplayMetrics().scaledDensity;
                // Rows use titleTextSize rather than dateTextSize, so they match the size the body
                // text would have.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, holder.titleTextSize / itemPx + A_2.notesFontSize);
                textView.setSingleLine(false);
                textView.setClickable(false);
                textView.setText(item.text);

                if (item.checked) {
                    textView.setPaintFlags(checkBox.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    textView.setTextColor(context.getResources().getColor(R.color.grey_500));
                } else {
                    // Unchecked rows copy the heading view's current colour, so they follow
                    // whatever colour the layout gives it.
                    textView.setTextColor(contentView.getCurrentTextColor());
                }
                itemLayout.addView(textView);

                holder.tagContainer.addView(itemLayout);
            }
            if (itemCount > maxItems) {
                TextView overflowTextView = new TextView(context);
                float popupPx = context.getResources().getDisplayMetrics().scaledDensity;
                overflowTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, holder.titleTextSize / popupPx + A_2.notesFontSize);
                overflowTextView.setText("......");
                overflowTextView.setTextColor(contentView.getCurrentTextColor());

                // Converts 16 dp to pixels, for example 42 px at density 2.625, so the "......"
                // row is indented.
                int paddingLeft = (int) (16 * context.getResources().getDisplayMetrics().density);
                overflowTextView.setPadding(paddingLeft, 0, 0, 0);

                holder.tagContainer.addView(overflowTextView);
            }
            // In checklist mode the text view loses its handler. The card handler set further down
            // still applies to notes that are not deleted.
            holder.titleView.setOnClickListener(null);

        } else {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.dateContainer.setVisibility(View.VISIBLE);
            holder.titleView.setText(note.text);
            holder.tagContainer.setVisibility(View.GONE);

            float titlePx = context.getResources().getDisplayMetrics().scaledDensity;
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, holder.titleTextSize / titlePx + A_2.notesFontSize);
            // The text is capped at 11 lines with an ellipsis on every bind, so a reused holder
            // does not keep another limit.
            holder.titleView.setMaxLines(11);
            holder.titleView.setEllipsize(TextUtils.TruncateAt.END);

            holder.titleView.setOnClickListener(note.isDeleted ? null : holder);
        }

        // Bitmaps are detached before the views are dropped. Each child is cast to ImageView, so
        // anything else in actionContainer would throw ClassCastException here.
        for (int i = 0; i < holder.actionContainer.getChildCount(); i++) {
            ImageView image = (ImageView) holder.actionContainer.getChildAt(i);
            image.setImageBitmap(null);
        }
        holder.actionContainer.removeAllViews();
        // Deleted notes build thumbnails with listener mode 0 and no password. Other notes use
        // mode 1 and pass the folder's password flag, the host's current password and
        // salt.
        if (!note.attachments.isEmpty() && holder.note.isDeleted) {
            int imageCount = holder.note.attachments.size();
            for (int i = 0; i < imageCount; i++) {
                Attachment attachment = holder.note.attachments.get(i);
                byte[] imageData = attachment.data;
                // attachment.data must not be null. decodeByteArray returns null for bytes it
                // cannot decode, and such attachments get no thumbnail.
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                if (bitmap != null) {
                    View.OnClickListener onImageClickListener = new ThumbnailClickListener(holder, 0);
                    int thumbnailSize = (int) context.getResources().getDimension(R.dimen.thumb_size);
                    A_2.addThumbnail(
                            context,
                            holder.scrollView,
                            holder.actionContainer,
                            thumbnailSize,
                            bitmap,
                            attachment,
                            holder.note,
                            onImageClickListener,
                            true,
                            false,
                            "",
                            "");
                }
            }
        } else if (!note.attachments.isEmpty() && !holder.note.isDeleted) {
            // The folder is looked up once per bind. When it is not found, the thumbnails get a
            // false password flag and an empty salt.
            NoteFolder folder = CompatUtils.getFolderById(holder.note.folderId);
            int imageCount = holder.note.attachments.size();
            for (int i = 0; i < imageCount; i++) {
                Attachment attachment = holder.note.attachments.get(i);
                byte[] imageData = attachment.data;
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                if (bitmap != null) {
                    View.OnClickListener onImageClickListener = new ThumbnailClickListener(holder, 1);
                    int thumbnailSize = (int) context.getResources().getDimension(R.dimen.thumb_size);
                    A_2.addThumbnail(
                            context,
                            holder.scrollView,
                            holder.actionContainer,
                            thumbnailSize,
                            bitmap,
                            attachment,
                            holder.note,
                            onImageClickListener,
                            true,
                            folder != null && folder.hasPassword(),
                            ((MainActivity) adapter.hostActivity).currentPassword,
                            folder != null ? folder.salt : "");
                }
            }
        }

        // heading must not be null. An empty heading hides both the heading view and its
        // container, and a non-empty one shows them again for reused holders.
        if (content.isEmpty()) {
            contentView.setVisibility(View.GONE);
            holder.titleContainer.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            holder.titleContainer.setVisibility(View.VISIBLE);
        }

        // Deleted notes show only folderButton. Other notes show menuButton and moveButton
        // instead.
        holder.menuButton.setVisibility(note.isDeleted ? View.GONE : View.VISIBLE);
        holder.folderButton.setVisibility(note.isDeleted ? View.VISIBLE : View.GONE);
        holder.moveButton.setVisibility(note.isDeleted ? View.GONE : View.VISIBLE);
        // Deleted notes get no card click handler, just as they get none on the text.
        holder.cardView.setOnClickListener(note.isDeleted ? null : holder);
        if (note.isDeleted) {
            // Today's timestamps show only the time, and older ones add a numeric date with the
            // year. Deleted notes show deletedTime after deleted_at in red, while other notes show
            // modifiedTime after edited_at in the text's colour.
            boolean isToday = DateUtils.isToday(holder.note.deletedTime);
            // For example, a note edited earlier today shows just the time. One from last week
            // also shows its numeric date with the year.
            int tFlags = isToday ?
                    DateUtils.FORMAT_SHOW_TIME :
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                            | DateUtils.FORMAT_NUMERIC_DATE;
            holder.previewView.setTextColor(0xffff0000);
            holder.previewView.setText(context.getString(R.string.deleted_at) + " " + DateUtils.formatDateTime(context, holder.note.deletedTime, tFlags));
        } else {
            boolean isToday = DateUtils.isToday(holder.note.modifiedTime);
            int tFlags = isToday ?
                    DateUtils.FORMAT_SHOW_TIME :
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                            | DateUtils.FORMAT_NUMERIC_DATE;
            holder.previewView.setTextColor(holder.titleView.getCurrentTextColor());
            holder.previewView.setText(context.getString(R.string.edited_at) + " " + DateUtils.formatDateTime(context, holder.note.modifiedTime, tFlags));
        }

        // darkTheme is true only when A_2.theme equals "dark". Every other value, including
        // "light", takes the else branch.
        boolean darkTheme = !A_2.theme.equals("light") && A_2.theme.equals("dark");
        if (darkTheme) {
            holder.contentContainer.setBackgroundColor(0x00000000);
            if (note.hasBgColor) {
                // darken the note colour for the dark theme
                int alpha = Color.alpha(note.bgColor);
                // Each channel is divided by three, truncating, and alpha is kept. For example,
                // 0xffc09060 becomes red 64, green 48, blue 32, giving 0xff403020.
                int red = Color.red(note.bgColor) / 3;
                int green = Color.green(note.bgColor) / 3;
                int blue = Color.blue(note.bgColor) / 3;
                int newColor = Color.argb(alpha, red, green, blue);
                holder.contentContainer.setBackgroundColor(newColor);
            } else {
                holder.contentContainer.setBackgroundColor(0x00000000);
            }
        } else {
            // Outside the dark theme a note with hasBgColor uses bgColor unchanged as its
            // background colour. Any other note gets the autumn or summer_forest tint or stays transparent.
            // Every path sets a background, so a reused holder never keeps the last note's colour.
            if (note.hasBgColor) {
                holder.contentContainer.setBackgroundColor(note.bgColor);
            } else {
                // Themes "autumn" and "summer_forest" get these fixed opaque tints, and any other
                // theme gets transparent.
                int bgColor = A_2.theme.equals("autumn") ? 0xffffe0b2 :
                        A_2.theme.equals("summer_forest") ? 0xffdae5d9 :
                                Color.TRANSPARENT;
                if (bgColor != Color.TRANSPARENT) {
                    holder.contentContainer.setBackgroundColor(bgColor);
                } else {
                    holder.contentContainer.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the item view to its parent itself.
        View view = inflater.inflate(R.layout.note_item, parent, false);
        return new NoteViewHolder(this, view);
    }

    /**
     * Locks the list and records the note at index. The note is then deleted unless it is already
     * deleted or its folder is not found. A password-protected folder first decrypts the
     * attachments and may ask for confirmation.
     */
    public void openNote(int index) {
        synchronized (notes) {
            Note note = notes.get(index);
            // A null entry returns before any of the fields are set.
            if (note == null) return;
            // indexOf returns the first equal entry, so currentPosition equals index unless the
            // same note also sits earlier in the list.
            currentPosition = notes.indexOf(note);
            currentNote = note;
            isLocked = ((MainActivity) hostActivity).searchMode;

            // Deleted notes, and notes whose folder is not found, stop here with nothing removed.
            if (note.isDeleted) return;
            NoteFolder folder = CompatUtils.getFolderById(note.folderId);
            if (folder == null) return;
            // Attachment data is loaded by note id before any decryption or write.
            AppUtils.loadPicturesWithData(note.attachments, note.id);
            if (folder.hasPassword()) {
                try {
                    // Keys come from the host's currentPassword and the folder's salt. On
                    // GeneralSecurityException the stack trace is printed and the method returns,
                    // leaving the note listed although currentNote is already set.
                    Attachment.decryptItemFields(note.attachments,
                            CompatUtils.deriveKeys(((MainActivity) hostActivity).currentPassword, folder.salt));
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                    return;
                }
                // When A_2.noAskDeleteLockedNote is false the user confirms through a dialog wired to
                // ConfirmActionListener and ItemActionListener. Otherwise the note is deleted at
                // once with update set.
                if (!A_2.noAskDeleteLockedNote) {
                    AppUtils.showCheckboxDialog(
                            context,
                            R.string.delete,
                            R.string.delete_forever,
                            new ConfirmActionListener(this, note, index),
                            new ItemActionListener(this, index),
                            new DialogCallback(4)
                    );
                } else {
                    deleteNote(note, index, true);
                }
            } else {
                // Notes in folders without a password are deleted at once with update false, so
                // the note itself is not rewritten first.
                deleteNote(note, index, false);
            }

        }
    }

    /**
     * With update true, the note, its checklist items (when checklistMode is 1) and its pictures
     * are written before the note is marked deleted. All of this happens in one transaction, so a
     * failure rolls back every write.
     */
    public void deleteNote(
            Note note,
            int position,
            boolean update) {
        synchronized (notes) {
            // Uses the shared helper's writable database, which is closed in the finally block
            // after the transaction ends.
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            db.beginTransaction();
            boolean deleteSuccessful = false;

            try {
                if (update) {
                    AppUtils.saveNote(note);
                    if (note.checklistMode == 1) {
                        A_2.updateChecklistItems(note.checklistItems);
                    }
                    AppUtils.updatePictures(note.attachments);
                }
                AppUtils.markNoteDeleted(note);

                db.setTransactionSuccessful();
                deleteSuccessful = true;
            } catch (Exception e) {
                // the note stays in the list when it could not be deleted
                Toast.makeText(context, context.getString(R.string.database_error_toast) + " \n" + e.getMessage(), Toast.LENGTH_LONG).show();
            } finally {
                // endTransaction commits only if setTransactionSuccessful ran, and otherwise rolls
                // back.
                db.endTransaction();
                DatabaseHelper.getInstance().closeDatabase();
                if (deleteSuccessful) {
                    // The note is removed by object but the notification uses position, so
                    // position must be the note's index in notes or the display falls out of step.
                    notes.remove(note);
                    notifyItemRemoved(position);

                    // The snackbar is attached to the view passed to the constructor.
                    showUndoSnackbar(recyclerView);
                }
            }
        }
    }

    /**
     * Stores both notes' current positions in one transaction, so either both change or neither
     * does. Returns true only when it commits. The list is not reordered here.
     */
    public boolean swapNotes(Note firstNote, Note secondNote) {
        boolean operationSuccessful = false;
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        db.beginTransaction();
        try {
            AppUtils.updateNotePosition(firstNote);
            AppUtils.updateNotePosition(secondNote);

            db.setTransactionSuccessful();
            operationSuccessful = true;
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.error_update_notes) + " \n" + e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            DbUtils.endTransaction(db);
        }
        return operationSuccessful;
    }

    /**
     * The undo action restores the note through ClickHandler kind 6.
     */
    public void showUndoSnackbar(View view) {
        Snackbar snackbar = Snackbar.make(
                view,
                view.getContext().getString(R.string.note_deleted), Snackbar.LENGTH_SHORT);
        ClickHandler clickHandler = new ClickHandler(6, this);
        snackbar.setAction(R.string.undo, clickHandler);

        // Despite the variable's name, the colour goes to the action text, not the snackbar
        // background.
        final int backgroundColor = context.getResources().getColor(R.color.light_blue_A400);
        snackbar.setActionTextColor(backgroundColor);
        snackbar.show();
    }

    /**
     * Optionally rewrites the note, its checklist items and its pictures, then restores it, all in
     * one transaction. Returns true only on commit. The list and display are not changed here.
     */
    public boolean saveNote(Note note, boolean update) {
        boolean operationSuccessful = false;
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        db.beginTransaction();
        try {
            if (update) {
                AppUtils.saveNote(note);
                if (note.checklistMode == 1) {
                    A_2.updateChecklistItems(note.checklistItems);
                }
                AppUtils.updatePictures(note.attachments);
            }

            AppUtils.restoreNote(note);

            db.setTransactionSuccessful();
            operationSuccessful = true;
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.error_update_notes) + " \n" + e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            DbUtils.endTransaction(db);
        }
        return operationSuccessful;
    }

}
