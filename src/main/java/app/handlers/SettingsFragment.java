/*
 * Builds the settings screen from the preferences XML and attaches change listeners to six known
 * preference keys. For the theme, font size and auto-lock lists it also sets each summary from the
 * current values read from A_2, so the active choice shows before any change. The other three
 * preferences only get listeners. Each lookup is null-checked, so a key that is absent from the
 * XML just skips that block.
 */
package app.handlers;

import com.selverel.zaldero.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import com.google.android.gms.internal.play_billing.A_2;

import androidx.preference.PreferenceFragmentCompat;

public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Must run before the findPreference lookups below, because they search the hierarchy this
        // call inflates.
        setPreferencesFromResource(R.xml.preferences, rootKey);

        // ------------------ Theme Preference ------------------
        ListPreference themePref = (ListPreference) this.findPreference("themePref");
        if (themePref != null) {
            // themeLabel maps the stored theme key to its display text, so an unrecognised key
            // gives an empty summary.
            themePref.setSummary(this.themeLabel(A_2.theme));
            // The same handler class is reused for the auto-lock preference below, with argument 1
            // instead of 0.
            themePref.setOnPreferenceChangeListener(new PreferenceChangeHandler(this, 0));
        }

        // ------------------ Notes Font Size Preference ------------------
        ListPreference fontSizePref = (ListPreference) this.findPreference("notesFontSize");
        if (fontSizePref != null) {
            String[] fontSizeArray = this.getResources().getStringArray(R.array.font_size_entries);
            // A_2.notesFontSize is used as an index into the string array, so it must lie within the array's
            // bounds.
            fontSizePref.setSummary(fontSizeArray[A_2.notesFontSize]);
            // The handler gets the same entries array that supplied the summary, so both use one
            // index-to-label mapping.
            fontSizePref.setOnPreferenceChangeListener(new CallbackHandler(0, fontSizeArray));
        }

        // ------------------ Auto Lock Time Preference ------------------
        ListPreference autoLockPref = (ListPreference) this.findPreference("autoLockTime");
        if (autoLockPref != null) {
            // The summary is the stored count, a space and a short unit string; for example, a
            // value of 5 shows "5 " followed by that string.
            autoLockPref.setSummary(A_2.autoLockMinutes + " "
                    + this.getString(R.string.timesShort));
            autoLockPref.setOnPreferenceChangeListener(new PreferenceChangeHandler(this, 1));
        }

        // ------------------ Other Preferences ------------------
        Preference doubleBackPref = this.findPreference("doubleBackAppExit");
        if (doubleBackPref != null) {
            // The three remaining preferences share ValueHandler and differ only by the arguments
            // 0, 1 and 2.
            doubleBackPref.setOnPreferenceChangeListener(new ValueHandler(0));
        }

        Preference sortNotesPref = this.findPreference("sortNotesByTitle");
        if (sortNotesPref != null) {
            sortNotesPref.setOnPreferenceChangeListener(new ValueHandler(1));
        }

        Preference sortFoldersPref = this.findPreference("sortFoldersByTitle");
        if (sortFoldersPref != null) {
            sortFoldersPref.setOnPreferenceChangeListener(new ValueHandler(2));
        }
    }

    /**
     * Resolves the label by position in theme_entries: "light" gives index 0, "dark" 1, "autumn" 2
     * and "summer_forest" 3. Any other key returns "", and a null key throws NullPointerException
     * because a String switch hashes its value. The array needs at least four entries or
     * "summer_forest" throws ArrayIndexOutOfBoundsException.
     */
    public final String themeLabel(String theme) {
        Resources resources = getResources();
        String[] themesEntries = resources.getStringArray(R.array.theme_entries);
        String result = "";
        switch (theme) {
            case "light":
                result = themesEntries[0];
                break;
            case "dark":
                result = themesEntries[1];
                break;
            case "autumn":
                result = themesEntries[2];
                break;
            case "summer_forest":
                result = themesEntries[3];
                break;
        }
        return result;
    }
}
