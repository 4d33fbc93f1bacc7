package com.selverel.zaldero;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.D_2;
import androidx.lifecycle.e_2;
import androidx.lifecycle.t_2;

import com.google.android.gms.internal.play_billing.A_2;

import app.compat.CompatUtils;

import preference.PreferenceNames;

import app.notes.db.DatabaseHelper;
import app.notes.db.NotesDbHelper;

public class App extends Application implements e_2 {

    public static Context appContext;
    public static App instance;
    public boolean locked;
    public long backgroundTime;

    @Override
    public void g(t_2 owner) {
        Log.i("notes_log", "app moved to background");
        backgroundTime = System.currentTimeMillis();
    }

    @Override
    public void c(t_2 owner) {
    }

    @Override
    public void e(t_2 owner) {
    }

    @Override
    public void i(t_2 owner) {
        Log.i("notes_log", "app moved to forground");

        // lock app:
        if (!locked && System.currentTimeMillis() - backgroundTime > A_2.k * 60000L)
            locked =  true;
    }

    @Override
    public void d(t_2 owner) {
    }

    @Override
    public void h(t_2 owner) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        App.appContext = getApplicationContext();
        locked = true;
        backgroundTime = System.currentTimeMillis() - A_2.k * 2 * 60000L;

        // apply theme from preferences:
        SharedPreferences prefs = getSharedPreferences(PreferenceNames.getSharedPreferencesName(this), Context.MODE_PRIVATE);
        A_2.e = prefs.getString("themePref", "light");
        CompatUtils.applyTheme(A_2.e);

        // set up the database singleton:
        NotesDbHelper dbHelper = new NotesDbHelper(this);
        synchronized (DatabaseHelper.class) {
            if (DatabaseHelper.instance == null) {
                DatabaseHelper.instance = new DatabaseHelper(0);
                DatabaseHelper.openHelper = dbHelper;
            }
        }

        // observe the app moving between foreground and background:
        D_2.i.f.a(this);
    }
}
