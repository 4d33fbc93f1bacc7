package com.selverel.zaldero;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.startup.InitializationProvider;

import com.google.android.gms.internal.play_billing.A_2;
import com.selverel.zaldero.activities.MainActivity;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.util.Collection;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.notes.db.DatabaseHelper;
import app.task.BaseTask;

/**
 * Starts the app the way the host does. Robolectric creates the App from the manifest for each
 * test, in the same class loader, so the database singleton of the previous test is let go after
 * it; App.onCreate sets up a new one.
 */
public abstract class AppTestBase {

    // The settings the previous test left in A_2's statics give way to this test's (empty) preferences.
    @Before
    public void loadSettings() {
        A_2.loadSettings();
    }

    @After
    public void releaseDatabase() {
        if (DatabaseHelper.openHelper != null) {
            DatabaseHelper.openHelper.close();
        }
        DatabaseHelper.instance = null;
        DatabaseHelper.openHelper = null;
        // AppCompat keeps every activity's delegate in a static set and recreates them all when a
        // theme changes the night mode; the previous tests' activities are gone with their App.
        try {
            Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
            delegates.setAccessible(true);
            ((Collection<?>) delegates.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // The manifest's startup provider, which Robolectric does not create, then the launcher activity.
    public static ActivityController<MainActivity> launchMain() {
        Robolectric.setupContentProvider(InitializationProvider.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle(controller.get());
        return controller;
    }

    // Lets the activity's worker task finish and delivers its result on the main thread.
    public static void settle(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        for (BaseTask task; (task = activity.workerThread) != null; ) {
            try {
                task.join(10000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (activity.workerThread == task && !task.isAlive()) {
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
