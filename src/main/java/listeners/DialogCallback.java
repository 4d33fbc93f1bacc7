package listeners;

import android.view.View;
import android.widget.CheckBox;

import androidx.preference.PreferenceManager;

import com.google.android.gms.internal.play_billing.A_2;

/**
 * The "don't ask again" check box of a warning dialog: mode 0 restore, 1 app password, 2 lock a
 * folder, 3 remove a folder lock, 4 delete a note of a locked folder, 5 move one out of it.
 */
public final class DialogCallback implements View.OnClickListener {

    private final int mode;

    public DialogCallback(int mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        boolean checked = ((CheckBox) v).isChecked();
        String key;
        switch (mode) {
            case 0:
                A_2.noAskRestore = checked;
                key = "noAskRestore";
                break;
            case 1:
                A_2.noAskAppPassword = checked;
                key = "noAskAppPassword";
                break;
            case 2:
                A_2.noAskLockFolder = checked;
                key = "noAskLockFolder";
                break;
            case 3:
                A_2.noAskRemoveFolderLock = checked;
                key = "noAskRemoveFolderLock";
                break;
            case 4:
                A_2.noAskDeleteLockedNote = checked;
                key = "noAskDeleteLockedNote";
                break;
            default:
                A_2.noAskMoveLockedNote = checked;
                key = "noAskMoveLockedNote";
                break;
        }
        PreferenceManager.getDefaultSharedPreferences(v.getContext()).edit().putBoolean(key, checked).apply();
    }
}
