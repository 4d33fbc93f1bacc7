/*
 * Edits the title and body of one stored note, which may sit in a password-protected folder.
 * onCreate takes the note id and password from the saved bundle or the launching intent and loads
 * the note and its folder. It finishes when either is missing or when a password is needed but
 * absent; otherwise it decrypts the fields in memory and fills the views and thumbnails. saveEdits
 * writes changes back through persistNote, encrypting a copy for protected folders, and runs on
 * pause and before the send, copy and undelete actions. The unlocked flag, set from the "isWidget"
 * extra, hides up navigation, undelete and add image.
 */
package com.selverel.zaldero.activities;

import app.handlers.CallbackHandler;

import app.notes.Attachment;
import app.notes.Note;
import app.notes.NoteFolder;
import app.notes.db.DatabaseHelper;

import app.compat.CompatUtils;

import androidx.lifecycle.ViewModelProvider;

import androidx.core.app.NavUtils;

import viewmodel.EditNoteViewModel;

import storage.DbUtils;

import com.google.android.material.snackbar.Snackbar;

import androidx.activity.result.ActivityResultLauncher;

import androidx.activity.result.contract.ActivityResultContracts;

import androidx.appcompat.app.AlertDialog;


import listeners.EditNoteDialogListener;
import listeners.LockedActivity;

import zaldero.util.AppUtils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.selverel.zaldero.R;
import com.selverel.zaldero.objects.EditTextWithBack;
import com.google.android.gms.internal.play_billing.A_2;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

public class EditNoteActivity extends LockedActivity implements android.view.View.OnLongClickListener {
    /**
     * Values of 0 or below count as invalid and make onCreate finish.
     */
    public int noteId;
    public EditTextWithBack titleView;
    public EditTextWithBack bodyView;
    public HorizontalScrollView imagesScroll;
    public LinearLayout imagesLayout;

    public Note note;
    /**
     * The note's folder. It stays null when loading fails, which makes onCreate stop early, and it
     * supplies hasPassword and the salt for encryption.
     */
    public NoteFolder encryptionInfo;
    /**
     * Empty means no password was given; a protected folder needs a non-empty one both to open and
     * to save.
     */
    public String password;
    public ActivityResultLauncher<Intent> intentLauncher;
    public EditNoteViewModel viewModel;
    public ScrollView scrollView;
    /**
     * Stands for no theme color override, and is also the listener code for the attachment-source
     * dialog.
     */
    public static final int NONE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_note);
        Toolbar toolbar = findViewById(R.id.toolbar);

        noteId = -1;
        password = "";

        // restore field values from bundle (after screen rotation):
        if (savedInstanceState != null) {
            // Saved state takes priority over the intent, so a rotated activity keeps the id and
            // password it had.
            noteId = savedInstanceState.getInt("noteId", -1);
            password = savedInstanceState.getString("ps", password);
        }
        else {
            Intent intent = getIntent();
            noteId = intent.getIntExtra("noteId", noteId);
            password = intent.getStringExtra("ps");
        }

        // Read from the intent on every creation; the copy written in onSaveInstanceState is not
        // read back.
        unlocked = getIntent().getBooleanExtra("isWidget", false);

        setSupportActionBar(toolbar);
        // Up navigation is offered only outside the widget case.
        if (!unlocked)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.edit_note));

        scrollView = findViewById(R.id.scrollView);
        bodyView = findViewById(R.id.body_text);
        bodyView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        bodyView.setMaxLines(Integer.MAX_VALUE);
        bodyView.setSingleLine(false);
        bodyView.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        titleView = findViewById(R.id.title);
        // The title gets focus first; at the end of onCreate the keyboard is shown and the cursor
        // is placed at the start of the title.
        titleView.requestFocus();

        imagesLayout = findViewById(R.id.imagesLayout);
        imagesScroll = findViewById(R.id.imagesScrollView);

        // change color of the toolbar:
        int tbColor = CompatUtils.getThemeColor(A_2.theme);
        if (tbColor != NONE)
            findViewById(R.id.toolbar).setBackgroundColor(tbColor);

        // apply background image:
        ImageView background = findViewById(R.id.backgroundImage);
        background.setImageResource(CompatUtils.getThemeLayoutRes(A_2.theme));

        // change color of the body:
        int bodyColor = CompatUtils.getThemeAccentColor(A_2.theme);
        if (bodyColor != NONE) {
            // Keeps the RGB and caps alpha at 0xEE, so 0xFF336699 becomes 0xEE336699 (alpha 255
            // becomes 238) and the body background turns slightly translucent.
            bodyColor &= 0xeeffffff;
            findViewById(R.id.scrollView).setBackgroundColor(bodyColor);
        }

        int statusBarColor = CompatUtils.getThemeSecondaryColor(A_2.theme);
        if (statusBarColor != NONE) {
            Window window = getWindow();
            // The status bar color only takes effect with this window flag set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColor);
        }

        // getTextSize is in pixels, so dividing by scaledDensity gives sp before the font offset
        // is added: 48 px at density 3 is 16 sp, and adding 2 gives 18 sp.
        float textFontSize = titleView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textFontSize + A_2.notesFontSize);

        textFontSize = bodyView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
        bodyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textFontSize + A_2.notesFontSize);

        // Registered in onCreate because result launchers must be registered before the activity
        // starts; the same launcher serves both the camera and the gallery intents.
        intentLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new CallbackHandler(9, this));

        // finish() does not end onCreate; the code runs on and returns at the null encryptionInfo
        // check.
        if (noteId <= 0) //something is wrong
            finish();
        else {
            note = AppUtils.loadNote(noteId, true);
            if (note != null) {
                // saveEdits writes only while synced is false.
                note.synced = false;  // important!

                encryptionInfo = CompatUtils.getFolderById(note.folderId);

                if (encryptionInfo != null) {
                    // if note has password - ask for password and decrypt note before editing:
                    if (encryptionInfo.hasPassword() && password.isEmpty()) {// something went wrong
                        finish();
                    }
                } else //something is definitely wrong
                    finish();
            }
            else
                finish();
        }

        // The view model keeps currentPhotoFile across rotation and is passed to
        // createImageCaptureIntent.
        viewModel = new ViewModelProvider(this).get(EditNoteViewModel.class);

        // no note to edit, the activity is already finishing:
        if (encryptionInfo == null) {
            return;
        }

        // before editing decrypt note:
        if (encryptionInfo.hasPassword()) {
            try {
                // Decrypts in place with the password and the folder salt; on failure the activity
                // shows a toast and finishes.
                note.decryptFields(password, encryptionInfo.salt);
            } catch (GeneralSecurityException | UnsupportedEncodingException e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.error_decrypt_note_edit, Toast.LENGTH_LONG).show();
                finish();
            }
        }

        // The title view shows note.text and the body view shows note.heading; saveEdits writes
        // them back in the same pairing.
        titleView.setText(note.text);
        bodyView.setText(note.heading);

        if (!note.attachments.isEmpty()) {
            // Thumbnail size is a sixth of the screenHeight value, so 1920 gives 320.
            int imageWidth = android.support.v4.media.session.a_2.screenHeight(this) / 6;

            for (int i = 0; i < note.attachments.size(); i++) {
                final Attachment attachment = (Attachment) note.attachments.get(i);
                Bitmap thumbnail = android.support.v4.media.session.a_2.decodeSampledBitmap(attachment.preview, imageWidth);
                // Attachments whose preview does not decode are left out of the strip.
                if (thumbnail != null) {
                    A_2.addThumbnail(this, imagesScroll,
                            imagesLayout, 0, thumbnail, attachment, note, this, false,
                            encryptionInfo.hasPassword(), password, encryptionInfo.salt);
                }
            }
        }

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        titleView.setSelection(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100 is handled as the camera request and 101 as the gallery request. A grant launches
        // the matching intent, and a denial shows an explanation dialog.
        if (requestCode == 100) {
            // grantResults may be empty when the request was interrupted, so the length is checked
            // first.
            if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                Intent imageCaptureIntent = AppUtils.createImageCaptureIntent(this, viewModel);
                intentLauncher.launch(imageCaptureIntent);
            } else {
                AppUtils.showConfirmDialog(this, R.string.access_denied, R.string.denied_camera,
                        new EditNoteDialogListener(this, 1));
            }
        } else if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                Intent pickImageIntent = AppUtils.createPickImageIntent();
                intentLauncher.launch(pickImageIntent);
            } else {
                AppUtils.showConfirmDialog(this, R.string.access_denied, R.string.denied_gallery,
                        new EditNoteDialogListener(this, 2));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.edit_note_menu, menu);

        // do not call unsupported actions when app called from widget:
        if (unlocked) {
            MenuItem undelete = menu.findItem(R.id.undelete);
            if (undelete != null) {
                undelete.setEnabled(false);
                undelete.setVisible(false);
            }
        }

        MenuItem item = menu.findItem(R.id.add_image);
        if (item != null) {
            // Add image is shown only on devices with a camera and only outside the widget case.
            if (getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_ANY) &&
                    !unlocked) {
                item.setEnabled(true);
                item.setVisible(true);
            } else {
                item.setEnabled(false);
                item.setVisible(false);
            }
        }

        return true;
    }

    @Override
    public boolean onLongClick(View view) {
        // Only image views open the picture viewer; other views return false so their normal
        // long-click handling goes on.
        if (view instanceof ImageView) {
            A_2.showPicture(note, this, view, imagesLayout, password, encryptionInfo.salt, false,
                    encryptionInfo.hasPassword());
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // if we are here from the widget - just return:
            if (unlocked)
                return true;

            //This is the up button
            NavUtils.navigateUpFromSameTask(this);
            return true;
        } else if (id == R.id.send) {
            // Saved first so the stored note matches what is shared. An empty title sends nothing,
            // but the item still counts as handled.
            saveEdits(false);
            if (titleView.getText() != null &&
                    !titleView.getText().toString().isEmpty()) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                        getString(R.string.note));
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        titleView.getText().toString());
                startActivity(Intent.createChooser(sendIntent,
                        getString(R.string.send_to)));
            }
            return true;
        } else if (id == R.id.copy_to_clipboard) {
            // Same pattern as send: save, then copy the title text only when it is non-empty, and
            // confirm with a snackbar.
            saveEdits(false);
            if (titleView.getText() != null
                    && !titleView.getText().toString()
                    .isEmpty()) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(getString(R.string.note),
                        titleView.getText().toString());
                clipboard.setPrimaryClip(clip);

                Snackbar snackbar = Snackbar.make(titleView,
                        titleView.getResources().getText(R.string.clipboard_ok), Snackbar.LENGTH_SHORT);
                snackbar.show();
            }
            return true;
        } else if (id == R.id.undelete) {
            saveEdits(false);
            // Protected folders get a different message and listener code (3 instead of 4).
            if (encryptionInfo.hasPassword()) {
                AppUtils.showConfirmDialog(
                        this,
                        R.string.ask_undelete_question,
                        R.string.ask_undelete_current_password,
                        new EditNoteDialogListener(this, 3));
            }
            else
                AppUtils.showConfirmDialog(
                        this,
                        R.string.ask_undelete_question,
                        R.string.ask_undelete_note,
                        new EditNoteDialogListener(this, 4));
            return true;
        } else if (id == R.id.add_image) {

            // Clears any photo file left from an earlier capture before the user picks a source.
            viewModel.currentPhotoFile = null;

            String[] items = getResources().getStringArray(R.array.add_attachment);
            // The resource strings are copied into a CharSequence array for the single-choice
            // list, where -1 preselects nothing.
            CharSequence[] clone = new CharSequence[items.length];
            System.arraycopy(items, 0, clone, 0, items.length);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            EditNoteDialogListener onClickListener = new EditNoteDialogListener(this, NONE);

            builder.setSingleChoiceItems(clone, -1, onClickListener);
            builder.create().show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Every pause saves; in the widget case the widget is then told to refresh.
        saveEdits(false);
        if (unlocked)
            AppUtils.notifyWidgetUpdate(this);
    }

    /**
     * Writes only while synced is false and either force is set or a view differs from its field,
     * so a changed body alone is enough. The fields and modifiedTime are updated first. For a
     * protected folder, nothing is stored unless both the password and the salt are non-empty.
     */
    public void saveEdits(boolean force) {
        if (!note.synced && (
                force
                || !note.heading.equals(bodyView.getText().toString())
                || !note.text.equals(titleView.getText().toString()))) {

            note.text = titleView.getText().toString();
            note.heading = bodyView.getText().toString();
            note.modifiedTime = System.currentTimeMillis();

            // save note to database:
            if (encryptionInfo.hasPassword()) {
                if (!password.isEmpty() && !encryptionInfo.salt.isEmpty()) {
                    // save encrypted note:

                    String selectedTitle = note.text;
                    String selectedBody = note.heading;
                    // Plain title, body and attachment copies are kept so the in-memory note can
                    // be put back after its encrypted form is written.
                    ArrayList selectedAttaches = Attachment.copyList(note.attachments);
                    try {
                        // On an encryption error the method returns without writing.
                        note.encryptFields(password, encryptionInfo.salt);
                    } catch (GeneralSecurityException | UnsupportedEncodingException e) {
                        e.printStackTrace();
                        return;
                    }
                    persistNote(note);
                    // restore clear data in "note":
                    note.text = selectedTitle;
                    note.heading = selectedBody;
                    Attachment.copyInto(selectedAttaches, note.attachments);
                }
            }
            else
                persistNote(note);

            // synced stays false after a write, so later calls keep comparing the views against
            // the fields.
            note.synced = false;
        }
    }

    /**
     * Writes the note row and its pictures in one transaction. An exception shows a toast, and the
     * transaction is then ended without being marked successful.
     */
    public void persistNote(Note n) {
        // save note to database:
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        db.beginTransaction();

        try {
            AppUtils.saveNote(n);
            AppUtils.updatePictures(n.attachments);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(this,
                    getString(R.string.save_note_to_db_error)
                            + " \n"
                            + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
        finally {
            DbUtils.endTransaction(db);
        }
    }

    /**
     * Static form taking the calling activity. Within one transaction it writes the note, its
     * checklist items when checklistMode is 1 and its pictures, but only if updateAttaches is set;
     * it then calls markNoteDeleted in both cases. It returns true on success; on an exception it
     * shows a message dialog and returns false.
     */
    public static boolean saveNote(LockedActivity activity, Note note, boolean updateAttaches) {
        // save note to database:
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        db.beginTransaction();
        try {
            if (updateAttaches) {
                AppUtils.saveNote(note);
                if (note.checklistMode == 1) // if it is a note with checklist
                    A_2.updateChecklistItems(note.checklistItems);
                AppUtils.updatePictures(note.attachments);
            }
            AppUtils.markNoteDeleted(note);

            db.setTransactionSuccessful();
            // The finally block still ends the transaction before this value is returned.
            return true;
        } catch (Exception e) {
            AppUtils.showMessageDialog(activity,
                    activity.getString(R.string.error),
                    activity.getString(R.string.save_note_to_db_error)
                            + " \n"
                            + e.getMessage());

            return false;
        }
        finally {
            DbUtils.endTransaction(db);
        }
    }

    /**
     * Inserts the attachment and updates the note's modified time in a single transaction; a
     * failure shows a toast and returns false.
     */
    public static boolean addAttachment(
            LockedActivity activity,
            int noteId,
            Attachment a,
            long modifiedTime) {
        boolean result = true;
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        db.beginTransaction();
        try {
            AppUtils.insertPicture(a);
            AppUtils.updateModifiedTime(
                    noteId,
                    modifiedTime);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            result = false;
            Toast.makeText(activity,
                    activity.getString(R.string.save_note_to_db_error)
                            + " \n"
                            + ex.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
        finally {
            DbUtils.endTransaction(db);
        }

        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The id and password are saved so onCreate can restore them after rotation.
        outState.putInt("noteId", noteId);
        outState.putString("ps", password);
        outState.putBoolean("isWidget", unlocked);
    }
}
