/*
 * Drives the text note editor and the checklist editor the way a user would, under Robolectric. An
 * editor is opened either by tapping the top card of the main list or by an intent carrying
 * "noteId" and "ps". The tests then act through toolbar menu items, dialog buttons, row clicks and
 * text edits. Results are checked on the views, toasts, clipboard and started intents, and on
 * database rows read back with raw SQL. Menu and dialog helpers idle the main looper so that
 * posted work has finished before the next assertion. Notes in a locked folder are prepared by
 * lockFirstFolder and opened with the password "secret".
 */
package com.selverel.zaldero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.gms.internal.play_billing.A_2;
import com.selverel.zaldero.activities.EditNoteActivity;
import com.selverel.zaldero.activities.EditNoteListActivity;
import com.selverel.zaldero.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import javax.imageio.ImageIO;

import app.compat.CompatUtils;
import app.notes.Note;
import app.notes.NoteFolder;
import app.notes.adapter.NoteViewHolder;
import app.notes.db.DatabaseHelper;
import zaldero.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class EditorsTest extends AppTestBase {

    // Taps the note at the top of the main list and starts the editor it asks for.
    static <T extends Activity> ActivityController<T> openTopNote(MainActivity main, Class<T> editor) {
        ((NoteViewHolder) main.notesList.findViewHolderForAdapterPosition(0)).cardView.performClick();
        // Tapping the card must have started exactly the expected editor class, with an intent
        // carrying the note's extras. setup() then takes the editor through create, start and
        // resume.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(editor, intent).setup();
    }

    static <T extends Activity> T openNewNote(String text, Class<T> editor) {
        // The note is inserted as a text note in the first folder before the main screen starts.
        // The helper relies on it landing at position 0 of the list.
        AppUtils.insertNote(DataLayerTest.newNote(text, "", DataLayerTest.firstFolderId(), 0));
        return openTopNote(launchMain().get(), editor).get();
    }

    // The extras the main list gives an editor.
    static <T extends Activity> ActivityController<T> open(Class<T> editor, Note note, String password) {
        // An empty password is what these tests pass for notes of an unlocked folder. For a note
        // of a locked folder, an empty or wrong password makes the editor finish.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), editor).putExtra("noteId", note.id).putExtra("ps", password);
        return Robolectric.buildActivity(editor, intent).setup();
    }

    /**
     * Returns the first row of the query as strings, or null when there is none. For example,
     * "select Note, IsDeleted ..." on a note in the bin gives {"secret text", "1"}. The finally
     * block closes the cursor and the database even when a read fails.
     */
    static String[] row(String sql, int id) {
        Cursor c = DatabaseHelper.getInstance().openDatabase().rawQuery(sql, new String[]{String.valueOf(id)});
        try {
            if (!c.moveToFirst()) return null;
            String[] r = new String[c.getColumnCount()];
            for (int i = 0; i < r.length; i++) r[i] = c.getString(i);
            return r;
        } finally {
            c.close();
            DatabaseHelper.getInstance().closeDatabase();
        }
    }

    /**
     * The varargs list alternates a String item name and a Boolean done flag. For example ("milk",
     * false, "eggs", true) stores two rows, and eggs is ticked. An odd count or wrong types make
     * the casts or the index throw.
     */
    static Note checklist(String heading, Object... itemsAndStates) {
        Note note = DataLayerTest.newNote("", heading, DataLayerTest.firstFolderId(), 1);
        AppUtils.insertNote(note);
        for (int i = 0; i < itemsAndStates.length; i += 2) {
            ContentValues values = new ContentValues();
            values.put("Name", (String) itemsAndStates[i]);
            values.put("Done", (Boolean) itemsAndStates[i + 1]);
            values.put("NoteId", note.id);
            DatabaseHelper.getInstance().openDatabase().insert("CheckItems", null, values);
            DatabaseHelper.getInstance().closeDatabase();
        }
        return note;
    }

    // Locks the first folder with "secret" and stores the given notes of it encrypted.
    static NoteFolder lockFirstFolder(Note... notes) throws Exception {
        NoteFolder folder = CompatUtils.getFolderById(DataLayerTest.firstFolderId());
        folder.salt = Base64.encodeToString(new byte[128], Base64.NO_WRAP);
        CompatUtils.updateFolder(folder);
        Note fake = new Note(-1, "fake note", "", false, 0, false, 0, 0L, 0L, false, false, -1, folder.folderId, 0L, true, 0);
        fake.encryptFields("secret", folder.salt);
        AppUtils.insertNote(fake);
        // The notes must already be inserted. Each one is reloaded together with its items,
        // encrypted and saved again. For a checklist note (checklistMode 1), its items are then
        // written separately.
        for (Note note : notes) {
            Note stored = AppUtils.loadNote(note.id, true);
            stored.encryptFields("secret", folder.salt);
            AppUtils.saveNote(stored);
            if (stored.checklistMode == 1) A_2.updateChecklistItems(stored.checklistItems);
        }
        return folder;
    }

    static void select(Activity activity, int menuId) {
        // The first idle lets the toolbar menu finish building before the item is looked up. The
        // assertion fails if the item is hidden for this note.
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(menuId);
        assertTrue(item.isVisible());
        activity.onOptionsItemSelected(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message() {
        // Reads the message text of the most recently shown dialog. Each test opens a new dialog
        // before it reads one.
        return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void press(int button) {
        // Idling after the click lets the button's action, such as finishing or saving, run before
        // the caller checks the result.
        latestDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void choose(int item) {
        // Clicks the list entry at the given index, using the index as both position and id. In
        // these tests, entry 0 of the image dialog leads to the camera and entry 1 to the gallery.
        latestDialog().getListView().performItemClick(null, item, item);
    }

    /**
     * Does a depth-first search of the view tree for a TextView whose text matches exactly. This
     * finds confirmation messages that are shown inside the window rather than as a toast.
     */
    static boolean shows(View view, CharSequence text) {
        if (view instanceof TextView && text.toString().equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Throws if nothing has been copied, because the primary clip is then missing.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    static Intent sharedText(Activity activity) {
        // Share actions start a chooser, and the actual send intent is wrapped inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static void assertOpensAppSettings(Activity activity) {
        // The permission dialog's positive button must open this app's details page in the system
        // settings.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    // A device with a camera. FileProvider keeps the files folder of the first test that used it.
    static void withCameraAndFileProvider() throws Exception {
        // FileProvider keeps its path settings in a private static map. Clearing that map by
        // reflection before registering the provider makes getUriForFile resolve against the
        // current test's files directory.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Robolectric.setupContentProvider(FileProvider.class);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
    }

    static File jpeg(File file, int width, int height) throws Exception {
        // The picture's parent directory is created first because ImageIO does not create it. The
        // image is an all-black RGB JPEG of the given size.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    static LinearLayout rowOf(EditNoteListActivity editor, String text) {
        // Finds the row whose item field holds exactly this text, or returns null. In each row,
        // child 0 toggles the tick, child 1 is the text field and child 2 is the delete button.
        for (Object field : editor.itemEditTexts)
            if (((EditText) field).getText().toString().equals(text)) return (LinearLayout) ((View) field).getParent();
        return null;
    }

    static String items(LinearLayout group) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++)
            names.append(((EditText) ((LinearLayout) group.getChildAt(i)).getChildAt(1)).getText()).append(';');
        return names.toString();
    }

    @Test
    public void textNoteIsFilledFromTheListAndSavedOnLeave() {
        Note note = DataLayerTest.newNote("old text", "Old heading", DataLayerTest.firstFolderId(), 0);
        // A fixed old modification time makes both the unchanged and the changed save visible in
        // the ModifiedTime column.
        note.modifiedTime = 1000L;
        AppUtils.insertNote(note);
        ActivityController<EditNoteActivity> controller = openTopNote(launchMain().get(), EditNoteActivity.class);
        EditNoteActivity editor = controller.get();
        // titleView shows the note's text and bodyView shows its heading.
        assertEquals("old text", editor.titleView.getText().toString());
        assertEquals("Old heading", editor.bodyView.getText().toString());
        // Leaving and returning without an edit must not touch the stored row, so ModifiedTime
        // stays at 1000.
        controller.pause().resume();
        assertEquals("1000", row("select ModifiedTime from Notes where _id=?", note.id)[0]);

        editor.titleView.setText("new text");
        controller.pause();
        String[] saved = row("select Note, Title, ModifiedTime from Notes where _id=?", note.id);
        assertEquals("new text", saved[0]);
        assertEquals("Old heading", saved[1]);
        assertTrue(Long.parseLong(saved[2]) > 1000L);
    }

    @Test
    public void notesOfALockedFolderAreShownPlainAndStoredEncrypted() throws Exception {
        Note list = checklist("Plan", "step", false);
        Note note = DataLayerTest.newNote("secret text", "secret heading", DataLayerTest.firstFolderId(), 0);
        AppUtils.insertNote(note);
        NoteFolder folder = lockFirstFolder(list, note);
        MainActivity main = launchMain().get();
        // This unlocks the main list with the folder's password. The text note, inserted last, is
        // then expected at the top of the list.
        main.onDialogResult("secret", 1);
        settle(main);

        ActivityController<EditNoteActivity> controller = openTopNote(main, EditNoteActivity.class);
        EditNoteActivity editor = controller.get();
        assertEquals("secret text", editor.titleView.getText().toString());
        assertEquals("secret heading", editor.bodyView.getText().toString());
        editor.titleView.setText("changed text");
        controller.pause();
        // The raw column must not hold the edited text. Decrypting with the folder's password must
        // give it back, with the heading unchanged.
        assertNotEquals("changed text", row("select Note from Notes where _id=?", note.id)[0]);
        Note stored = AppUtils.loadNote(note.id, false);
        stored.decryptFields("secret", folder.salt);
        assertEquals("changed text", stored.text);
        assertEquals("secret heading", stored.heading);

        ActivityController<EditNoteListActivity> listController = open(EditNoteListActivity.class, list, "secret");
        assertEquals("Plan", listController.get().noteText.getText().toString());
        // Ticking the only item and pausing stores it encrypted. Reopening shows it among the done
        // items.
        rowOf(listController.get(), "step").getChildAt(0).performClick();
        listController.pause();
        assertNotEquals("step", row("select Name from CheckItems where NoteId=?", list.id)[0]);
        listController = open(EditNoteListActivity.class, list, "secret");
        assertEquals("step;", items(listController.get().doneItemsLayout));
        ((EditText) listController.get().itemEditTexts.get(0)).setText("first step");
        listController.pause();
        assertNotEquals("first step", row("select Name from CheckItems where NoteId=?", list.id)[0]);
        stored = AppUtils.loadNote(list.id, false);
        stored.decryptFields("secret", folder.salt);
        assertEquals("Plan", stored.heading);
        assertEquals("[+] first step\n", stored.toChecklistText());

        // without the folder's password the editors close themselves
        assertTrue(open(EditNoteActivity.class, note, "").get().isFinishing());
        assertTrue(open(EditNoteListActivity.class, list, "").get().isFinishing());
        assertTrue(open(EditNoteActivity.class, note, "wrong").get().isFinishing());
        assertEquals(string(R.string.error_decrypt_note_edit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textNoteIsSentAndCopied() {
        EditNoteActivity editor = openNewNote("to share", EditNoteActivity.class);
        editor.titleView.setText("shared text");
        select(editor, R.id.send);
        Intent send = sharedText(editor);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("shared text", send.getStringExtra(Intent.EXTRA_TEXT));
        // Sending first saves the edited text, so the database already holds it when the chooser
        // starts.
        assertEquals("shared text", row("select Note from Notes where _id=?", editor.noteId)[0]);

        select(editor, R.id.copy_to_clipboard);
        assertEquals("shared text", clipboard());
        assertTrue(shows(editor.getWindow().getDecorView(), string(R.string.clipboard_ok)));

        // an empty note has nothing to send
        editor.titleView.setText("");
        // With empty text, the send action starts nothing.
        select(editor, R.id.send);
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void textNoteMovesToTheRecycleBin() {
        EditNoteActivity editor = openNewNote("old", EditNoteActivity.class);
        // In the text editor, the R.id.undelete menu item is the one that moves a note to the bin
        // after the confirmation.
        select(editor, R.id.undelete);
        assertEquals(string(R.string.ask_undelete_note), message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        assertEquals(string(R.string.note_moved_to_bin), ShadowToast.getTextOfLatestToast());
        assertEquals("1", row("select IsDeleted from Notes where _id=?", editor.noteId)[0]);
    }

    @Test
    public void notesOfALockedFolderGoToTheBinDecryptedAfterTheirOwnWarning() throws Exception {
        Note list = checklist("Plan", "step", false);
        Note note = DataLayerTest.newNote("secret text", "", DataLayerTest.firstFolderId(), 0);
        AppUtils.insertNote(note);
        lockFirstFolder(list, note);

        EditNoteActivity editor = open(EditNoteActivity.class, note, "secret").get();
        select(editor, R.id.undelete);
        // A note of a locked folder gets its own warning text. Cancelling keeps both the editor
        // and the note where they are.
        assertEquals(string(R.string.ask_undelete_current_password), message());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(editor.isFinishing());
        assertEquals("0", row("select IsDeleted from Notes where _id=?", note.id)[0]);
        select(editor, R.id.undelete);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        // Once confirmed, the note is in the bin and its text is stored in plain form.
        assertEquals("secret text|1", String.join("|", row("select Note, IsDeleted from Notes where _id=?", note.id)));

        EditNoteListActivity listEditor = open(EditNoteListActivity.class, list, "secret").get();
        // In the checklist editor of a locked note, R.id.action_encrypt asks about decrypting.
        // Confirming stores the heading and items in plain form and moves the note to the bin.
        select(listEditor, R.id.action_encrypt);
        assertEquals(string(R.string.message_do_you_want_to_decrypt_note), message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(listEditor.isFinishing());
        assertEquals("Plan|1", String.join("|", row("select Title, IsDeleted from Notes where _id=?", list.id)));
        assertEquals("step", row("select Name from CheckItems where NoteId=?", list.id)[0]);
    }

    @Test
    public void photoFromTheCameraIsAttachedAndCanBeDeleted() throws Exception {
        withCameraAndFileProvider();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        EditNoteActivity editor = openNewNote("with photo", EditNoteActivity.class);
        select(editor, R.id.add_image);
        // The camera permission was granted above, so the capture intent starts at once and no
        // permission request is made.
        choose(0);

        Intent capture = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File photo = editor.viewModel.currentPhotoFile;
        assertEquals(new File(editor.getFilesDir(), "pictures"), photo.getParentFile());
        assertEquals(FileProvider.getUriForFile(editor, "com.selverel.zaldero.fileprovider", photo),
                capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // This writes the 400x300 picture to the promised file, in place of the camera app, before
        // the result is delivered.
        jpeg(photo, 400, 300);
        shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, editor.imagesLayout.getChildCount());
        String[] picture = row("select length(Thumbnail), length(Image) from Pictures where NoteId=?", editor.noteId);
        // the small preview in Thumbnail, the whole picture in Image
        assertTrue(Integer.parseInt(picture[0]) > 0);
        assertTrue(Integer.parseInt(picture[0]) < Integer.parseInt(picture[1]));
        // Both stored sizes are positive, with the preview smaller than the full picture. The
        // temporary camera file is removed once the picture has been stored.
        assertFalse(photo.exists());

        editor.imagesLayout.getChildAt(0).performLongClick();
        // In this dialog, the negative button is the one that deletes the picture from the layout
        // and from the Pictures table.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, editor.imagesLayout.getChildCount());
        assertNull(row("select _id from Pictures where NoteId=?", editor.noteId));
    }

    @Test
    public void deniedPermissionsLeadToTheAppSettingsAndTheGalleryAddsAPicture() throws Exception {
        withCameraAndFileProvider();
        EditNoteActivity editor = openNewNote("photo", EditNoteActivity.class);
        select(editor, R.id.add_image);
        choose(0);
        // The camera permission has not been granted, so choosing the camera asks for it with
        // request code 100. The storage request in the checklist editor below uses 101.
        assertEquals(100, shadowOf(editor).getLastRequestedPermission().requestCode);
        editor.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(string(R.string.denied_camera), message());
        assertOpensAppSettings(editor);
        // An interrupted request answers with empty arrays, as a denial.
        editor.onRequestPermissionsResult(100, new String[0], new int[0]);
        assertEquals(string(R.string.denied_camera), message());
        assertOpensAppSettings(editor);

        Note note = checklist("List", "item", false);
        EditNoteListActivity listEditor = open(EditNoteListActivity.class, note, "").get();
        select(listEditor, R.id.action_photo);
        choose(1);
        assertEquals(101, shadowOf(listEditor).getLastRequestedPermission().requestCode);
        listEditor.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(string(R.string.message_go_to_settings_file), message());
        assertOpensAppSettings(listEditor);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        select(listEditor, R.id.action_photo);
        choose(1);
        Intent pick = shadowOf(listEditor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery result is a FileProvider URI for a 300x400 JPEG inside the app's own
        // pictures directory. After the result, the checklist editor shows one attachment and the
        // Pictures table has a non-empty Image.
        File image = jpeg(new File(new File(listEditor.getFilesDir(), "pictures"), "picked.jpg"), 300, 400);
        Intent picked = new Intent().setData(FileProvider.getUriForFile(listEditor, "com.selverel.zaldero.fileprovider", image));
        shadowOf(listEditor).receiveResult(pick, Activity.RESULT_OK, picked);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, listEditor.attachmentsLayout.getChildCount());
        assertTrue(Integer.parseInt(row("select length(Image) from Pictures where NoteId=?", note.id)[0]) > 0);
    }

    @Test
    public void checklistItemsAreAddedTickedAndSaved() {
        Note note = checklist("Shopping", "milk", false, "eggs", true, "bread", false);
        ActivityController<EditNoteListActivity> controller = openTopNote(launchMain().get(), EditNoteListActivity.class);
        EditNoteListActivity editor = controller.get();
        assertEquals("Shopping", editor.noteText.getText().toString());
        // Unticked items keep their stored order in checkItemsLayout, and ticked ones go to
        // doneItemsLayout with the separator shown.
        assertEquals("milk;bread;", items(editor.checkItemsLayout));
        assertEquals("eggs;", items(editor.doneItemsLayout));
        assertEquals(View.VISIBLE, editor.doneSeparator.getVisibility());

        editor.addItemButton.performClick();
        // The new empty item is index 3, after the three loaded items, and it receives the focus.
        EditText added = (EditText) editor.itemEditTexts.get(3);
        assertTrue(added.hasFocus());
        added.setText("butter");
        // Pressing Next in an item field adds another item, so there are now five.
        added.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals(5, editor.itemEditTexts.size());
        ((EditText) editor.itemEditTexts.get(4)).setText("jam");

        rowOf(editor, "milk").getChildAt(0).performClick();
        rowOf(editor, "eggs").getChildAt(0).performClick();
        // Ticking milk moves it to the done group with strike-through. Unticking eggs appends it
        // to the end of the open group.
        assertEquals("bread;butter;jam;eggs;", items(editor.checkItemsLayout));
        assertEquals("milk;", items(editor.doneItemsLayout));
        assertTrue((((EditText) rowOf(editor, "milk").getChildAt(1)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(0, ((EditText) rowOf(editor, "eggs").getChildAt(1)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);

        editor.noteText.setText("Groceries");
        controller.pause();
        Note saved = AppUtils.loadNote(note.id, false);
        assertEquals("Groceries", saved.heading);
        // The saved order is the order in which items were created, not the order on screen: milk,
        // eggs, bread, then the two added items.
        assertEquals("[+] milk\n[ ] eggs\n[ ] bread\n[ ] butter\n[ ] jam\n", saved.toChecklistText());
    }

    @Test
    public void deletingItemsNeverLeavesTheChecklistEmpty() {
        Note note = checklist("List", "one", false, "two", true);
        EditNoteListActivity editor = openTopNote(launchMain().get(), EditNoteListActivity.class).get();
        View deleteOne = rowOf(editor, "one").getChildAt(2);
        View deleteTwo = rowOf(editor, "two").getChildAt(2);
        rowOf(editor, "one").getChildAt(1).requestFocus();
        // Only the focused row shows its delete button. The others are INVISIBLE rather than GONE,
        // so their space is kept.
        assertEquals(View.VISIBLE, deleteOne.getVisibility());
        assertEquals(View.INVISIBLE, deleteTwo.getVisibility());
        rowOf(editor, "two").getChildAt(1).requestFocus();
        assertEquals(View.VISIBLE, deleteTwo.getVisibility());
        assertEquals(View.INVISIBLE, deleteOne.getVisibility());

        deleteTwo.performClick();
        // Removing the only done item hides the separator.
        assertEquals(View.GONE, editor.doneSeparator.getVisibility());
        deleteOne.performClick();
        assertEquals(1, editor.itemEditTexts.size());
        assertEquals(";", items(editor.checkItemsLayout));
        // Deleting the last item leaves one empty item in place of an empty list. The stored note
        // already reflects the deletions without a pause, so it reads "[ ] \n".
        assertEquals("[ ] \n", AppUtils.loadNote(note.id, false).toChecklistText());
    }

    @Test
    public void checklistIsSharedCopiedAndMovedToTheBin() {
        Note note = checklist("Trip", "tickets", true, "bag", false);
        EditNoteListActivity editor = openTopNote(launchMain().get(), EditNoteListActivity.class).get();
        select(editor, R.id.action_share);
        // Shared and copied text use the same format: one line per item, with "[+]" for done and
        // "[ ]" for open.
        assertEquals("[+] tickets\n[ ] bag\n", sharedText(editor).getStringExtra(Intent.EXTRA_TEXT));
        select(editor, R.id.action_copy);
        assertEquals("[+] tickets\n[ ] bag\n", clipboard());
        assertTrue(shows(editor.getWindow().getDecorView(), string(R.string.message_copied)));

        select(editor, R.id.action_encrypt);
        // For a note of an unlocked folder, the same menu item asks about encrypting. Confirming
        // finishes the editor, and the note ends up with IsDeleted set to 1.
        assertEquals(string(R.string.message_do_you_want_to_encrypt_note), message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        assertEquals("1", row("select IsDeleted from Notes where _id=?", note.id)[0]);
    }
}
