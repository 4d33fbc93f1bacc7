/*
 * Lets the user edit one checklist note. onCreate takes the note id and folder password from saved
 * state or the launching intent, loads the note and its folder, and decrypts the note when the
 * folder has a password. It then builds one row per checklist item and a strip of attachment
 * thumbnails. addCheckItemView appends to checkBoxes and itemEditTexts in the same order as
 * note.checklistItems, and saveNote relies on that index alignment to copy edits back. onPause
 * calls saveNote, which writes through saveNoteToDb in one transaction. For an encrypted folder
 * the note's fields are encrypted only for that write and then restored.
 */
package com.selverel.zaldero.activities;

import app.handlers.CallbackHandler;
import app.handlers.MultiClickListener;

import app.notes.ChecklistItem;
import app.notes.Note;
import app.notes.NoteFolder;
import app.notes.Attachment;

import androidx.core.app.NavUtils;

import viewmodel.EditNoteViewModel;

import storage.DbUtils;

import app.notes.db.DatabaseHelper;

import com.google.android.material.snackbar.Snackbar;

import androidx.core.widget.CompoundButtonCompat;

import app.focus.ItemFocusListener;

import androidx.lifecycle.ViewModelProvider;

import app.compat.CompatUtils;

import androidx.activity.result.contract.ActivityResultContracts;

import androidx.appcompat.app.AlertDialog;


import androidx.appcompat.content.res.AppCompatResources;

import zaldero.util.AppUtils;

import listeners.LockedActivity;
import listeners.NoteListEditorActionListener;
import listeners.NoteListDialogListener;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.selverel.zaldero.R;
import com.selverel.zaldero.objects.EditTextWithBack;
import com.google.android.gms.internal.play_billing.A_2;

import androidx.activity.result.ActivityResultLauncher;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

/**
 * unlocked is inherited from LockedActivity and set here from the isWidget extra. When it is true,
 * up navigation and the encrypt and photo menu items are hidden, and onPause asks for a widget
 * refresh.
 */
public class EditNoteListActivity extends LockedActivity implements View.OnClickListener, View.OnLongClickListener
{
    public static final int DEFAULT_ID = 0;

    /**
     * Stays -1 when neither saved state nor the intent supplies an id. Only values above 0 lead to
     * a note being loaded.
     */
    public int noteId;
    /**
     * Folder password used to decrypt on load and encrypt on save. When it is empty for a
     * password-protected folder, onCreate finishes the activity.
     */
    public String password;
    public ScrollView noteScrollView;
    public EditText noteText;
    public LinearLayout checkItemsLayout;
    public LinearLayout doneItemsLayout;
    public TextView addItemButton;
    public View doneSeparator;
    public LinearLayout attachmentsLayout;
    public HorizontalScrollView attachmentsScroll;

    public ActivityResultLauncher<Intent> intentLauncher;

    public EditNoteViewModel viewModel;
    public Note note;
    public NoteFolder folder;

    /**
     * Index i in checkBoxes and itemEditTexts belongs to index i in note.checklistItems, because
     * both lists grow only in addCheckItemView, which is called once per item in list order.
     */
    public ArrayList checkBoxes;
    public ArrayList itemEditTexts;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_note_list);
        Toolbar toolbar = findViewById(R.id.toolbar);

        // Defaults used before any source is read; an id of -1 makes the load below fail and
        // finish the activity.
        noteId = -1;
        password = "";
        // After recreation the saved values take precedence, using the same "noteId" and "ps" keys
        // that onSaveInstanceState writes.
        if (savedInstanceState != null)
        {
            noteId = savedInstanceState.getInt("noteId", -1);
            password = savedInstanceState.getString("ps", password);
        }
        else
        {
            noteId = this.getIntent().getIntExtra("noteId", noteId);
            password = this.getIntent().getStringExtra("ps");
        }
        // Taken from the launching intent in both branches above.
        unlocked = this.getIntent().getBooleanExtra("isWidget", false);

        setSupportActionBar(toolbar);
        if (!unlocked)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(getString(R.string.message_edit_list_title));

        noteScrollView = findViewById(R.id.scrollView);
        noteText = findViewById(R.id.noteText);
        noteText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        noteText.setMaxLines(Integer.MAX_VALUE);
        noteText.setSingleLine(false);

        // IME_ACTION_NEXT gives the heading's keyboard a Next key instead of Done.
        noteText.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        checkItemsLayout = findViewById(R.id.checkItemsContainer);
        doneItemsLayout = findViewById(R.id.doneItemsContainer);
        addItemButton = findViewById(R.id.addItemButton);
        addItemButton.setOnClickListener(this);

        doneSeparator = findViewById(R.id.doneSeparator);
        doneSeparator.setVisibility(View.GONE);

        attachmentsLayout = findViewById(R.id.noteAttachments);
        attachmentsScroll = findViewById(R.id.noteAttachmentsScroll);

        // A zero from any of the CompatUtils theme lookups means no override, so the layout's own
        // color is kept.
        int cTheme = CompatUtils.getThemeColor(A_2.theme);
        if (cTheme != 0)
            findViewById(R.id.toolbar).setBackgroundColor(cTheme);

        ImageView toolbarImage = findViewById(R.id.toolbarImage);
        int cIcon = CompatUtils.getThemeLayoutRes(A_2.theme);
        toolbarImage.setImageResource(cIcon);

        int cBackground = CompatUtils.getThemeAccentColor(A_2.theme);
        // Masking with 0xEEFFFFFF caps the alpha byte at 0xEE and leaves slight transparency; for
        // example, opaque 0xFF202020 becomes 0xEE202020.
        if (cBackground != 0)
            findViewById(R.id.scrollView).setBackgroundColor(cBackground & 0xEEFFFFFF);

        int statusBarColor = CompatUtils.getThemeSecondaryColor(A_2.theme);
        if (statusBarColor != 0)
        {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColor);
        }
        // getTextSize is in pixels; dividing by scaledDensity gives sp. For example, 48px at
        // scaledDensity 3 is 16sp, and A_2.notesFontSize is then added in sp.
        final float defaultTextSize = noteText.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
        noteText.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultTextSize + A_2.notesFontSize);

        // Results of every launch through intentLauncher, both the camera and the image picker,
        // are delivered to CallbackHandler. registerForActivityResult has to be called before the
        // activity starts, which is why it happens in onCreate.
        intentLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new CallbackHandler(10, this));

        checkBoxes = new ArrayList();
        itemEditTexts = new ArrayList();

        // finish() only schedules the close, so each failed lookup falls through to the null check
        // below, which stops the rest of the setup.
        if (noteId > 0)
        {
            note = AppUtils.loadNote(noteId, true);
            if (note != null)
            {
                note.synced = false;
                folder = CompatUtils.getFolderById(note.folderId);
                if (folder != null)
                {
                    if (folder.hasPassword() && password.isEmpty())
                        this.finish();
                }
                else
                    this.finish();
            }
            else
                this.finish();

        }
        else
            this.finish();

        if (note == null || folder == null)
            return;

        // The view model carries currentPhotoFile through the photo flow: action_photo clears it,
        // and the camera permission result passes it to createImageCaptureIntent.
        viewModel = new ViewModelProvider(this).get(EditNoteViewModel.class);
        // If decryption throws, a toast is shown and finish() is requested.
        if (folder.hasPassword())
        {
            try
            {
                note.decryptFields(password, folder.salt);
            }
            catch (GeneralSecurityException | UnsupportedEncodingException exc)
            {
                exc.printStackTrace();
                Toast.makeText(this, R.string.message_can_not_decrypt_folder, Toast.LENGTH_LONG).show();
                this.finish();
            }
        }
        noteText.setText(note.heading);
        // Rows are built in list order, which keeps the parallel view lists aligned with
        // note.checklistItems.
        int itemsCount = note.checklistItems.size();
        for (int i = 0; i < itemsCount; ++i)
        {
            ChecklistItem item = (ChecklistItem) note.checklistItems.get(i);
            addCheckItemView(item);
        }
        // Focus goes to the EditText at index 0, the first item.
        if (itemsCount > 0)
        {
            EditText lastEdit = (EditText) itemEditTexts.get(0);
            lastEdit.requestFocus();
        }
        // A note whose only item is empty gets the soft keyboard opened right away.
        if (itemsCount == 1 && ((ChecklistItem) note.checklistItems.get(0)).text.isEmpty())
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // add all attachments if any
        if (!note.attachments.isEmpty())
        {
            int attachmentCount = note.attachments.size();
            for (int i = 0; i < attachmentCount; ++i)
            {
                Attachment attachment = (Attachment) note.attachments.get(i);
                // Each thumbnail is requested at a sixth of a_2.screenHeight(this). Attachments whose bitmap
                // comes back null are left out of the strip.
                int requiredHeight = android.support.v4.media.session.a_2.screenHeight(this) / 6;
                Bitmap bitmap = android.support.v4.media.session.a_2.decodeSampledBitmap(attachment.preview, requiredHeight);
                if (bitmap != null)
                {
                    A_2.addThumbnail(this, attachmentsScroll, attachmentsLayout, 0, bitmap, attachment, note,
                            this, false, folder.hasPassword(), this.password, folder.salt);
                }
            }
        }
    }

    /**
     * With finishAfter set to false, saveNote writes only when the heading or an item differs from
     * the screen.
     */
    @Override
    public final void onPause()
    {
        super.onPause();
        this.saveNote(false);
        if (unlocked)
            AppUtils.notifyWidgetUpdate(this);
    }

    /**
     * Request code 100 leads to the camera capture intent and 101 to the image picker. A grant
     * launches through intentLauncher; a denial shows a confirm dialog whose
     * NoteListDialogListener gets mode 3 or 4.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100)
        {
            // An empty grantResults array counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED)
            {
                Intent intent = AppUtils.createImageCaptureIntent(this, viewModel);
                intentLauncher.launch(intent);
            }
            else
            {
                AppUtils.showConfirmDialog(this, R.string.message_no_camera, R.string.message_go_to_settings_camera, new NoteListDialogListener(this, 3));
            }
        }
        else if (requestCode == 101)
        {
            if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED)
            {
                Intent intent = AppUtils.createPickImageIntent();
                intentLauncher.launch(intent);
            }
            else
            {
                AppUtils.showConfirmDialog(this, R.string.message_no_camera, R.string.message_go_to_settings_file, new NoteListDialogListener(this, 4));
            }
        }
    }

    /**
     * The encrypt item is removed for widget launches. The photo item shows only when the device
     * reports any camera and the activity is not unlocked. Returning true displays the menu.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.edit_note_list_menu, menu);
        if (unlocked)
        {
            MenuItem encryptItem = menu.findItem(R.id.action_encrypt);
            if (encryptItem != null)
            {
                encryptItem.setEnabled(false);
                encryptItem.setVisible(false);
            }
        }
        MenuItem photoItem = menu.findItem(R.id.action_photo);
        if (photoItem != null)
        {
            PackageManager packageManager = this.getPackageManager();
            // FEATURE_CAMERA_ANY covers front, back and external cameras.
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) && !unlocked)
            {
                photoItem.setEnabled(true);
                photoItem.setVisible(true);
            }
            else
            {
                photoItem.setEnabled(false);
                photoItem.setVisible(false);
            }
        }
        return true;
    }

    /**
     * Keys match those read back in onCreate; the password is kept so a recreated activity can
     * decrypt again.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putInt("noteId", noteId);
        outState.putString("ps", password);
        outState.putBoolean("isWidget", unlocked);
    }

    @Override
    public final boolean onLongClick(View v)
    {
        // Only ImageView presses are handled; they go to A_2.showPicture with the folder's
        // password and salt. Other views return false, so the long press is not consumed.
        if (v instanceof ImageView)
        {
            LinearLayout layout = attachmentsLayout;
            Note note = this.note;
            boolean isEncrypted = folder.hasPassword();
            A_2.showPicture(note, this, v, layout, password, folder.salt, false, isEncrypted);
            return true;
        }
        else
            return false;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                // In widget mode the home press is swallowed without navigating.
                if (!unlocked)
                    NavUtils.navigateUpFromSameTask(this);
                return true;
            }
            case R.id.action_share:
            {
                // Saving first makes toChecklistText reflect what is on screen. An empty result
                // does nothing.
                saveNote(false);
                String stringToShare = note.toChecklistText();
                if (!stringToShare.isEmpty())
                {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, stringToShare);

                    startActivity(Intent.createChooser(sendIntent, getString(R.string.message_share_using)));
                }
                return true;
            }
            case R.id.action_copy:
            {
                // Same save-then-read order as sharing, so the clipboard gets the current edits.
                saveNote(false);
                String stringToCopy = note.toChecklistText();
                if (!stringToCopy.isEmpty())
                {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(getString(R.string.app_name), stringToCopy);
                    clipboard.setPrimaryClip(clip);

                    Snackbar snackbar = Snackbar.make(noteText, noteText.getResources().getText(R.string.message_copied), Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
                return true;
            }
            case R.id.action_encrypt:
            {
                // The dialog depends on the folder's current state: mode 1 is offered for a
                // protected folder and mode 2 for an unprotected one.
                if (folder.hasPassword())
                    AppUtils.showConfirmDialog(this, R.string.message_warning, R.string.message_do_you_want_to_decrypt_note,
                            new NoteListDialogListener(this, 1));
                else
                    AppUtils.showConfirmDialog(this, R.string.message_warning, R.string.message_do_you_want_to_encrypt_note,
                            new NoteListDialogListener(this, 2));
                return true;
            }
            case R.id.action_photo:
            {
                // Cleared so a previous capture's file is not reused by the new selection.
                viewModel.currentPhotoFile = null;
                final String[] photoUsageTitles = getResources().getStringArray(R.array.choose_photo_source);
                final int len = photoUsageTitles.length;
                CharSequence[] tempStyles = new CharSequence[len];
                // setSingleChoiceItems takes a CharSequence array, so the String array is copied
                // over element by element.
                System.arraycopy(photoUsageTitles, 0, tempStyles, 0, len);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                // Passing -1 leaves no source preselected.
                dialogBuilder.setSingleChoiceItems(tempStyles, -1, new NoteListDialogListener(this, 0));

                dialogBuilder.create().show();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v)
    {
        // A new empty item is inserted into CheckItems first, to get its row id, then added in
        // memory. If the insert or the modified-time update throws, a toast is shown and the
        // method returns before the note or the views change.
        if (v.getId() == R.id.addItemButton)
        {
            ChecklistItem item = new ChecklistItem(-1, "", false, note.id);

            long createDate = System.currentTimeMillis();
            int parentId = note.id;

            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
            db.beginTransaction();
            try
            {
                SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
                ContentValues newValues = new ContentValues();
                newValues.put("Name", item.text);
                newValues.put("Done", item.checked);
                newValues.put("NoteId", item.position);

                // SQLiteDatabase.insert returns the new row id, or -1 on error, and the id is
                // narrowed to int.
                item.id = (int) database.insert("CheckItems", null, newValues);
                DatabaseHelper.getInstance().notifyDataChanged();
                AppUtils.updateModifiedTime(parentId, createDate);
                db.setTransactionSuccessful();
            }
            catch (Exception exc)
            {
                Toast.makeText(this, getString(R.string.message_database_error) +
                        " \n" + exc.getMessage(), Toast.LENGTH_LONG).show();
                return;
            }
            finally
            {
                // Runs on success and failure alike. Without setTransactionSuccessful, closing the
                // transaction rolls back the insert and the timestamp update.
                DbUtils.endTransaction(db);
            }
            note.synced = false;
            note.modifiedTime = createDate;
            note.checklistItems.add(item);
            addCheckItemView(item);
            // size is at least 1 after the add, so focus always lands on the new last row.
            int size = note.checklistItems.size();
            if (size > 0)
            {
                EditText lastEdit = (EditText) itemEditTexts.get(size - 1);
                lastEdit.requestFocus();
            }
        }
    }

    /**
     * Acts only while note.synced is false, which onCreate sets. finishAfter forces a write;
     * otherwise the heading is compared and then each item's text and checked state by index. For
     * example, if only item 2's box was toggled, the loop breaks at i = 2, and every field is then
     * copied from the views before the write.
     */
    public final void saveNote(boolean finishAfter)
    {
        if (!note.synced)
        {
            boolean isChanged = false;
            if (finishAfter || !note.heading.equals(noteText.getText().toString()))
                isChanged = true;
            else
            {
                for (int i = 0, size = note.checklistItems.size(); i < size; ++i)
                {
                    CheckBox checkBox = (CheckBox) checkBoxes.get(i);
                    EditText itemEdit = (EditText) itemEditTexts.get(i);
                    ChecklistItem item = (ChecklistItem) note.checklistItems.get(i);
                    if (!item.text.equals(itemEdit.getText().toString()) ||
                            item.checked != checkBox.isChecked())
                    {
                        isChanged = true;
                        break;
                    }
                }
            }
            if (isChanged)
            {
                note.heading = noteText.getText().toString();
                for (int i = 0, size = note.checklistItems.size(); i < size; ++i)
                {
                    CheckBox checkBox = (CheckBox) checkBoxes.get(i);
                    ChecklistItem item = (ChecklistItem) note.checklistItems.get(i);
                    EditText itemEdit = (EditText) itemEditTexts.get(i);
                    item.text = itemEdit.getText().toString();
                    item.checked = checkBox.isChecked();
                }
                note.modifiedTime = System.currentTimeMillis();
                // With an empty password or salt, nothing is written for an encrypted folder.
                if (folder.hasPassword())
                {
                    // With an empty password or empty salt nothing is written for an encrypted
                    // folder.
                    if (!password.isEmpty() && !folder.salt.isEmpty())
                    {
                        // the note is encrypted only for storing, the plain content is restored afterwards
                        String originalText = note.heading;
                        // Copies are taken first because encryptFields overwrites the note's
                        // fields. They are restored whether or not the write succeeds, so editing
                        // continues on plain content.
                        ArrayList sourceCheckItems = ChecklistItem.copyList(note.checklistItems);
                        ArrayList sourceAttachments = Attachment.copyList(note.attachments);
                        try
                        {
                            // If encryption throws, the method returns without writing.
                            note.encryptFields(password, folder.salt);
                        }
                        catch (GeneralSecurityException | UnsupportedEncodingException exc)
                        {
                            exc.printStackTrace();
                            return;
                        }
                        // Both outcomes restore the plain heading, items and attachments; only the
                        // early return differs.
                        if (!saveNoteToDb(note))
                        {
                            note.heading = originalText;
                            ChecklistItem.copyInto(sourceCheckItems, note.checklistItems);
                            Attachment.copyInto(sourceAttachments, note.attachments);
                            return;
                        }
                        else
                        {
                            note.heading = originalText;
                            ChecklistItem.copyInto(sourceCheckItems, note.checklistItems);
                            Attachment.copyInto(sourceAttachments, note.attachments);
                        }
                    }
                }
                else
                {
                    if (!saveNoteToDb(note))
                        return;
                }
                note.synced = false;
            }
        }
    }

    /**
     * Writes the note, its checklist items and its attachments in one transaction. Any exception
     * shows a toast and returns false, and because setTransactionSuccessful was skipped, the
     * partial writes are rolled back when the transaction ends in the finally block.
     */
    public final boolean saveNoteToDb(Note note)
    {
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        db.beginTransaction();
        try
        {
            AppUtils.saveNote(note);
            A_2.updateChecklistItems(note.checklistItems);
            AppUtils.updatePictures(note.attachments);
            db.setTransactionSuccessful();
        }
        catch (Exception exc)
        {
            Toast.makeText(this, getString(R.string.message_database_error) +
                    " \n" + exc.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        finally
        {
            DbUtils.endTransaction(db);
        }
        return true;
    }

    /**
     * Builds one horizontal row for the item: a checkbox, an EditText that fills the free width,
     * and a delete button. Checked items go under the done container and make its separator
     * visible; unchecked items go to the open list. Each call appends to itemEditTexts and
     * checkBoxes, so callers must call it once per item, in note.checklistItems order.
     */
    public final void addCheckItemView(ChecklistItem item)
    {
        LinearLayout.LayoutParams itemParams;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout itemLayout = new LinearLayout(this);
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);
        itemLayout.setLayoutParams(params);
        if (item.checked)
        {
            doneSeparator.setVisibility(View.VISIBLE);
            doneItemsLayout.addView(itemLayout);
        }
        else
            checkItemsLayout.addView(itemLayout);

        CheckBox itemCheckBox = new CheckBox(this);
        // ColorStateList takes the first matching state set. Checked boxes get colorPrimary, and
        // the empty set matches everything else with colorAccent, so it has to come last.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };
        int[] colors = new int[]{
                getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.colorAccent)
        };
        ColorStateList stateColorList = new ColorStateList(states, colors);
        CompoundButtonCompat.setButtonTintList(itemCheckBox, stateColorList);

        itemCheckBox.setChecked(item.checked);
        // The item is stored as the tag so the click listeners can find the ChecklistItem behind
        // the view.
        itemCheckBox.setTag(item);
        itemCheckBox.setOnClickListener(new MultiClickListener(this, 4, itemCheckBox));

        itemLayout.addView(itemCheckBox);

        // A width of 0 with weight 1 makes the EditText take whatever width the checkbox and
        // delete button leave.
        itemParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        EditTextWithBack itemEdit = new EditTextWithBack(this, null, 0);
        itemEdit.setLayoutParams(itemParams);
        // Item text is 16sp plus the same A_2.notesFontSize offset used for the note text.
        itemEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, A_2.notesFontSize + 16);
        itemEdit.setTag(item);
        int inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        itemEdit.setInputType(inputType);
        itemEdit.setMaxLines(Integer.MAX_VALUE);
        itemEdit.setSingleLine(false);
        itemEdit.setText(item.text);
        itemEdit.setTag(item);

        itemEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        itemEdit.setOnEditorActionListener(new NoteListEditorActionListener(this, itemEdit));

        // Done items are drawn in colorPrimary with strikethrough; the existing paint flags are
        // kept by OR-ing.
        if (item.checked)
        {
            itemEdit.setTextColor(getResources().getColor(R.color.colorPrimary));
            itemEdit.setPaintFlags(itemEdit.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        itemEdit.setBackgroundResource(android.R.color.transparent);
        itemEdit.setHint(R.string.hint_item_text);
        itemEdit.setOnFocusChangeListener(new ItemFocusListener(2, itemEdit));

        itemLayout.addView(itemEdit);

        itemEditTexts.add(itemEdit);

        ImageButton deleteItemButton = new ImageButton(this);
        Drawable drawable = AppCompatResources.getDrawable(this, R.drawable.ic_delete_item);
        deleteItemButton.setImageDrawable(drawable);
        deleteItemButton.setBackground(null);
        deleteItemButton.setTag(item);
        deleteItemButton.setOnClickListener(new MultiClickListener(this, 3, deleteItemButton));

        // A freshly built EditText normally has no focus yet, so the button starts INVISIBLE.
        // INVISIBLE rather than GONE keeps its space, so showing it later does not shift the row.
        if (itemEdit.hasFocus())
            deleteItemButton.setVisibility(View.VISIBLE);
        else
            deleteItemButton.setVisibility(View.INVISIBLE);
        itemLayout.addView(deleteItemButton);

        checkBoxes.add(itemCheckBox);
    }
}
