package app.handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Handler;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import com.google.android.gms.internal.play_billing.A_2;

import prefs.PreferenceFragmentBase;
import prefs.PreferenceNames;
import prefs.PreferenceXmlInflater;

/**
 * Preference screen for the app settings. It inflates the preference XML, installs it as the root
 * screen, then gives selected preferences their summaries and change handlers.
 */
public class SettingsFragment extends PreferenceFragmentBase {

    @Override
    public final void onCreatePreferences(String rootKey) {
        PreferenceNames preferenceNames = this.preferenceManager;
        // preferenceManager is only set after super.onCreate has run, so an earlier call fails at
        // once instead of inflating against nothing.
        if (preferenceNames == null) {
            throw new RuntimeException(
                    "This should be called after super.onCreate.");
        }
        final Context context = this.requireContext();
        // While noCommit is true, values written during inflation collect in the shared editor.
        // That editor is applied once below, and only then is the flag cleared.
        preferenceNames.noCommit = true;
        PreferenceXmlInflater parser = new PreferenceXmlInflater(context, preferenceNames);
        XmlResourceParser parser2 = context.getResources().getXml(2132082691);

        PreferenceGroup rootPreferences;
        try {
            rootPreferences = parser.inflate(parser2);
        } finally {
            // The XML parser is closed even when inflate throws.
            parser2.close();
        }
        PreferenceScreen screen = (PreferenceScreen) rootPreferences;
        ((Preference) screen).k(preferenceNames);
        SharedPreferences.Editor editor = preferenceNames.editor;
        if (editor != null) {
            editor.apply();
        }

        preferenceNames.noCommit = false;
        Preference preference = (Preference) screen;
        // With a rootKey, the sub-screen with that key becomes the root. A key that names any
        // other kind of preference, or no preference, is rejected.
        if (rootKey != null) {
            preference = screen.z(rootKey);
            if (!(preference instanceof PreferenceScreen)) {
                throw new IllegalArgumentException("Preference object with key " + rootKey + " is not a PreferenceScreen");
            }
        }

        PreferenceScreen preferenceScreen = (PreferenceScreen) preference;
        PreferenceNames preferenceNames1 = this.preferenceManager;
        PreferenceGroup currentRoot = preferenceNames1.preferenceScreen;
        // Nothing changes when the same screen is set again. A different previous root gets n()
        // before it is replaced.
        if (preferenceScreen != currentRoot) {
            if (currentRoot != null) {
                currentRoot.n();
            }

            preferenceNames1.preferenceScreen = preferenceScreen;
            if (preferenceScreen != null) {
                this.havePrefs = true;
                // Message 1 is posted only after init is done, and only if one is not already
                // queued, so repeated swaps produce a single message.
                if (this.initDone) {
                    Handler preferenceScreenChangeHandler = this.handler;
                    if (!preferenceScreenChangeHandler.hasMessages(1)) {
                        preferenceScreenChangeHandler.obtainMessage(1).sendToTarget();
                    }
                }
            }
        }

        // ------------------ Theme Preference ------------------
        ListPreference themePref = (ListPreference) this.findPreference("themePref");
        // Each lookup is null-checked. A key missing from the XML leaves that preference without a
        // summary or handler rather than failing.
        if (themePref != null) {
            String current = A_2.e;
            themePref.v(this.themeLabel(current));
            themePref.e = new PreferenceChangeHandler(this, 0);
        }

        // ------------------ Notes Font Size Preference ------------------
        ListPreference fontSizePref = (ListPreference) this.findPreference("notesFontSize");
        if (fontSizePref != null) {
            String[] fontSizeArray = this.getResources().getStringArray(2130903044);
            // A_2.b is used as an index into the string array, so it must lie within the array's
            // bounds.
            fontSizePref.v(fontSizeArray[A_2.b]);
            fontSizePref.e = new CallbackHandler(0, fontSizeArray);
        }

        // ------------------ Auto Lock Time Preference ------------------
        ListPreference autoLockPref = (ListPreference) this.findPreference("autoLockTime");
        if (autoLockPref != null) {
            // The summary is the stored value, a space, then the string resource.
            autoLockPref.v(A_2.k + " "
                    + this.getString(2131886266));
            autoLockPref.e = new PreferenceChangeHandler(this, 1);
        }

        // ------------------ Other Preferences ------------------
        Preference doubleBackPref = this.findPreference("doubleBackAppExit");
        if (doubleBackPref != null) {
            doubleBackPref.e = new ValueHandler(0);
        }

        Preference sortNotesPref = this.findPreference("sortNotesByTitle");
        if (sortNotesPref != null) {
            sortNotesPref.e = new ValueHandler(1);
        }

        Preference sortFoldersPref = this.findPreference("sortFoldersByTitle");
        if (sortFoldersPref != null) {
            sortFoldersPref.e = new ValueHandler(2);
        }
    }

    /**
     * Returns the label at the theme's position in the themes array, so the array order must match
     * these four cases. An unknown key returns "". A null theme throws NullPointerException from
     * the String switch.
     */
    public final String themeLabel(String theme) {
        Resources resources = getResources();
        String[] themesEntries = resources.getStringArray(2130903042);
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
