/*
 * Runs the nested Robolectric test through JUnitCore from a plain main method, prints each
 * failure's stack trace and exits with 0 only when every test passed. The test reads the main
 * activity's folder title, then walks the notes adapter one position at a time and prints each
 * row's date, title and tag texts.
 */
package com.selverel.zaldero;

import android.view.View;
import android.widget.TextView;

import com.selverel.zaldero.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.notes.adapter.NoteViewHolder;

/**
 * Starts the app under Robolectric the way the host does (the App from the manifest, then the
 * launcher activity) and prints what the main screen shows. Run with: mvn -q test-compile exec:java
 */
public class StartApp {

    public static void main(String[] args) {
        // runClasses lets RobolectricTestRunner load Run in its own Android sandbox, which a
        // direct call to mainScreen would skip.
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {

        @Test
        public void mainScreen() {
            MainActivity activity = AppTestBase.launchMain().get();
            System.out.println("Folder: " + activity.folderTitle.getText());
            int count = activity.notesList.getAdapter().getItemCount();
            if (count == 0) {
                System.out.println("(no notes)");
            }
            for (int i = 0; i < count; i++) {
                // RecyclerView binds holders only for rows that are laid out, so
                // findViewHolderForAdapterPosition gives null for an off-screen position unless it
                // is scrolled to first.
                activity.notesList.scrollToPosition(i);
                AppTestBase.settle(activity);
                NoteViewHolder holder = (NoteViewHolder) activity.notesList.findViewHolderForAdapterPosition(i);
                // Each tag text gets a trailing newline and the title has none, so title "A" with
                // tags "x" and "y" builds "Ax\ny\n", which trim turns into "Ax\ny".
                StringBuilder text = new StringBuilder(holder.titleView.getText());
                for (int row = 0; row < holder.tagContainer.getChildCount(); row++) {
                    View child = holder.tagContainer.getChildAt(row);
                    if (child instanceof TextView) {
                        text.append(((TextView) child).getText()).append('\n');
                    }
                }
                System.out.println("- " + holder.dateView.getText() + ": " + text.toString().trim());
            }
        }
    }
}
