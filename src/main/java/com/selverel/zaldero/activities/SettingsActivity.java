/*
 * Hosts SettingsFragment under a toolbar styled for the current theme. onCreate picks a style from
 * A_2.theme before super.onCreate and setContentView, so the style is in place when views are
 * inflated. It then inserts the toolbar layout at the top of the settings container, makes it the
 * action bar, applies theme colors where CompatUtils returns non-zero, and commits the fragment
 * into settings_container.
 */
package com.selverel.zaldero.activities;

import app.handlers.SettingsFragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

import com.selverel.zaldero.R;
import com.google.android.gms.internal.play_billing.A_2;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import listeners.LockedActivity;

import app.compat.CompatUtils;
import androidx.appcompat.app.ActionBar;

public class SettingsActivity extends LockedActivity {

    public Toolbar toolbar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Two named values of A_2.theme select their own styles. Any other value selects the base
        // theme.
        String theme = A_2.theme;
        if (theme.equals("autumn")) {
            setTheme(R.style.AppAutumnTheme_NoActionBar);
        } else if (theme.equals("summer_forest")) {
            setTheme(R.style.AppNatureTheme_NoActionBar);
        } else {
            setTheme(R.style.AppBaseTheme_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_frame);

        // The toolbar is inflated, inserted at index 0 and made the action bar only when the container is
        // found.
        ViewGroup container = findViewById(R.id.layoutSettings);
        if (container != null) {
            // Inflating with attachToRoot false and then adding at index 0 puts the toolbar layout
            // before the container's existing children.
            View view = getLayoutInflater().inflate(R.layout.activity_settings, container, false);
            container.addView(view, 0);
            toolbar = findViewById(R.id.my_toolbar);
            setSupportActionBar(toolbar);
        }
        // With a NoActionBar style, getSupportActionBar stays null unless the toolbar was set
        // above, hence the check.
        ActionBar cab = getSupportActionBar();
        if (cab != null) {
            cab.setDisplayHomeAsUpEnabled(true);
        }

        // A value of 0 for any of the three theme colors keeps the layout's default for that part.
        int color = CompatUtils.getThemeAccentColor(A_2.theme);
        if (color != 0) {
            // Looks up the same layoutSettings view used as the toolbar container.
            ViewGroup layoutSettings = findViewById(R.id.layoutSettings);
            layoutSettings.setBackgroundColor(color);
        }
        int color2 = CompatUtils.getThemeColor(A_2.theme);
        if (color2 != 0) {
            toolbar.setBackgroundColor(color2);
        }
        int statusBarColor = CompatUtils.getThemeSecondaryColor(A_2.theme);
        if (statusBarColor != 0) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColor);
        }
        setTitle(getString(R.string.action_settings));

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        SettingsFragment settingsFragment = new SettingsFragment();
        // The settings fragment is placed in settings_container, below the toolbar.
        fragmentTransaction.replace(R.id.settings_container, settingsFragment);
        fragmentTransaction.commit();
    }

}
