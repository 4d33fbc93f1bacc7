/*
 * Handles two settings changes chosen by kind: the theme, or the auto-lock minutes. Each stores
 * the new value in static fields and sets the preference's summary from the owning
 * SettingsFragment. Both always accept the change.
 */
package app.handlers;

import androidx.preference.Preference;

import app.compat.CompatUtils;

import com.selverel.zaldero.R;
import com.google.android.gms.internal.play_billing.A_2;

import java.io.Serializable;

import androidx.preference.Preference.OnPreferenceChangeListener;

public final class PreferenceChangeHandler implements OnPreferenceChangeListener {

    public final int kind;
    public final SettingsFragment owner;

    /**
     * The argument order is owner then kind, unlike the other handlers, which take kind first.
     */
    public PreferenceChangeHandler(SettingsFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        switch (this.kind) {
            case 0: /* Theme preference */ {
                String theme = (String) newValue;
                // The theme is applied first, then stored under "themePref" and cached, and then
                // the preference's summary receives its label.
                CompatUtils.applyTheme(theme);
                A_2.saveString(theme, "themePref");
                A_2.theme = theme;
                preference.setSummary(owner.themeLabel(theme));
                return true;
            }
            // Any other kind parses the new value as the auto-lock minutes and falls back to 1
            // when it is not numeric. The summary becomes the number, a space, and the timesShort
            // string; for example, "5" shows "5 " followed by that string.
            default: {
                try {
                    A_2.autoLockMinutes = Integer.valueOf((String) newValue);
                } catch (NumberFormatException e) {
                    A_2.autoLockMinutes = 1;
                }
                preference.setSummary(A_2.autoLockMinutes + " " + owner.getString(R.string.timesShort));
                return true;
            }
        }
    }
}
