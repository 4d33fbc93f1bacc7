/*
 * Checks under Robolectric that the main screen opens on the first folder. Two notes are stored in
 * that folder before launch. The test then asserts the folder title, that the list is visible, the
 * item count and the contents of the top row.
 */
package com.selverel.zaldero;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.selverel.zaldero.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.notes.adapter.NoteViewHolder;
import zaldero.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    @Test
    public void appStartsOnMainScreenListingTheFirstFolder() {
        // Notes are inserted before launch so the list is built from them when the activity
        // starts.
        int folderId = DataLayerTest.firstFolderId();
        AppUtils.insertNote(DataLayerTest.newNote("first text", "First", folderId, 0));
        AppUtils.insertNote(DataLayerTest.newNote("second text", "Second", folderId, 0));

        MainActivity activity = launchMain().get();

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.default_folder_name), activity.folderTitle.getText().toString());
        assertEquals(View.VISIBLE, activity.notesList.getVisibility());
        assertEquals(2, activity.notesList.getAdapter().getItemCount());
        // The note inserted last is expected at position 0, although both notes pass 0 as their
        // last argument.
        NoteViewHolder newest = (NoteViewHolder) activity.notesList.findViewHolderForAdapterPosition(0);
        assertEquals("Second", newest.dateView.getText().toString());
        assertEquals("second text", newest.titleView.getText().toString());
    }
}
