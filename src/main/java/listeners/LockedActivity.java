package listeners;

import com.selverel.zaldero.App;
import com.google.android.gms.internal.play_billing.A_2;

import androidx.appcompat.app.AppCompatActivity;

public abstract class LockedActivity extends AppCompatActivity {
    /**
     * Starts false in every new instance, so a recreated screen closes again until this is set.
     */
    public boolean unlocked = false;

    // Closes the screen when a password is set and it has not been entered yet.
    @Override
    public final void onStart() {
        super.onStart();
        if (App.instance.locked) {
            String password = A_2.appPasswordMd5;
            // A null or empty password counts as none set.
            if (password != null && !password.isEmpty() && !unlocked) {
                finish();
            }
        }
    }
}
