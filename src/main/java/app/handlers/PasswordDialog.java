/*
 * A password dialog fragment that keeps a request code and a password in its arguments and
 * restores them in onCreateDialog. Listeners for the OK and neutral buttons are attached in
 * onStart. On dismissal, the confirmed flag decides whether the app locks. The host context is
 * kept as listener when it implements PasswordDialogListener.
 */
package app.handlers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.selverel.zaldero.App;
import com.selverel.zaldero.R;
import com.selverel.zaldero.activities.MainActivity;

import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.app.AppCompatDialogFragment;

public class PasswordDialog extends AppCompatDialogFragment {
    /**
     * Both values go into the arguments Bundle so they survive recreation of the fragment.
     */
    public static PasswordDialog newInstance(String password, int requestCode) {
        PasswordDialog f = new PasswordDialog();

        // Supply input as an argument.
        Bundle args = new Bundle();
        args.putInt("requestCode", requestCode);
        args.putString("pH", password);

        f.setArguments(args);
        return f;
    }

    public int requestCode;
    public String password;

    @Override
    public final void onStart() {
        super.onStart();
        AlertDialog d = (AlertDialog) getDialog();
        if(d != null) {
            Button positive = d.getButton(AlertDialog.BUTTON_POSITIVE);
            // OK uses a MultiClickListener with this dialog and the AlertDialog itself. Because
            // the listener is set on the Button after showing, the tap does not close the dialog
            // automatically.
            positive.setOnClickListener(new MultiClickListener(this, 1, d));

            Button neutral = d.getButton(AlertDialog.BUTTON_NEUTRAL);
            // The neutral button shows the stored password, or the empty message, in a toast
            // through ClickHandler kind 0.
            neutral.setOnClickListener(new ClickHandler(0, this));
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        requestCode = requireArguments().getInt("requestCode");
        password = requireArguments().getString("pH");
        // confirmed starts false each time the dialog is built; onDismiss reads it to tell a
        // confirmed close from any other.
        confirmed = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.RightAlertDialogTheme);
        AlertDialog d = builder.create();
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.password_dialog_layout, null);
        d.setView(view);
        d.setCanceledOnTouchOutside(false);
        d.setTitle(R.string.passwordRequestCaption);
        d.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogClickHandler(0));
        // Cancel uses DialogActionListener kind 1 with this fragment, where OK and neutral use
        // DialogClickHandler kind 0.
        d.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogActionListener(1, this));
        d.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.tMePassword), new DialogClickHandler(0));
        if (d.getWindow() != null)
            d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return d;
    }

    /**
     * With request code 0, any dismissal that did not set confirmed locks the app through
     * App.instance. It also clears passwordRequested and finishes the host. The cast assumes
     * listener is a MainActivity.
     */
    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (requestCode == 0 && !confirmed) {
            MainActivity a1 = (MainActivity) listener;
            if (requestCode == 0) {
                App.instance.locked = true;
                a1.passwordRequested = false;
                a1.finish();
            }
        }
    }

    public boolean confirmed;

    public PasswordDialogListener listener;
    /**
     * A host that does not implement PasswordDialogListener leaves listener null; onDismiss then
     * depends on whether request code 0 was used.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (PasswordDialogListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the listener; it stays unset.
        }
    };
}
