/*
 * Sets up process-wide state at start: static app and context references, the saved theme, a
 * one-time database singleton and a process lifecycle observer. onStop stamps the time the app
 * left the foreground, and onStart sets locked once that absence exceeds the auto-lock interval.
 */
package com.selverel.zaldero;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.internal.play_billing.A_2;

import app.compat.CompatUtils;

import androidx.preference.PreferenceManager;

import app.notes.db.DatabaseHelper;
import app.notes.db.NotesDbHelper;

public class App extends Application implements DefaultLifecycleObserver {

    public static Context appContext;
    public static App instance;
    public boolean locked;
    public long backgroundTime;

    /**
     * ProcessLifecycleOwner calls onStop and onStart for the whole process, not for each activity
     * change.
     */
    @Override
    public void onStop(LifecycleOwner owner) {
        Log.i("notes_log", "app moved to background");
        backgroundTime = System.currentTimeMillis();
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
    }

    @Override
    public void onResume(LifecycleOwner owner) {
    }

    /**
     * With autoLockMinutes at 2 the limit is 120000 ms, so returning after 90 s leaves the state
     * as it is and returning after 150 s locks.
     */
    @Override
    public void onStart(LifecycleOwner owner) {
        Log.i("notes_log", "app moved to forground");

        // lock app:
        if (!locked && System.currentTimeMillis() - backgroundTime > A_2.autoLockMinutes * 60000L)
            locked =  true;
    }

    @Override
    public void onPause(LifecycleOwner owner) {
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        App.appContext = getApplicationContext();
        locked = true;
        // Backdated by twice the interval so the first absence already counts as over the limit.
        backgroundTime = System.currentTimeMillis() - A_2.autoLockMinutes * 2 * 60000L;

        // apply theme from preferences:
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        A_2.theme = prefs.getString("themePref", "light");
        CompatUtils.applyTheme(A_2.theme);

        // set up the database singleton:
        NotesDbHelper dbHelper = new NotesDbHelper(this);
        // Under the class lock, only the first call sets the singleton and its helper, and a later
        // call drops the new helper.
        synchronized (DatabaseHelper.class) {
            if (DatabaseHelper.instance == null) {
                DatabaseHelper.instance = new DatabaseHelper(0);
                DatabaseHelper.openHelper = dbHelper;
            }
        }

        // observe the app moving between foreground and background:
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }
}
