/*
 * A confirmation dialog fragment that carries a string argument, the OK, Cancel and tMePassword
 * buttons, and a layout inflated from confirm_input_dialog_layout. The string is read back from
 * the arguments when the dialog is created. Click listeners for OK and the neutral button are then
 * attached in onStart. Tapping outside the dialog does not cancel it.
 */
package app.handlers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.selverel.zaldero.R;

import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.app.AppCompatDialogFragment;

public class ConfirmInputDialog extends AppCompatDialogFragment {
    /**
     * The text goes into the arguments Bundle instead of a field, so it is restored when the
     * system recreates the fragment.
     */
    public static ConfirmInputDialog newInstance(String text) {
        ConfirmInputDialog f = new ConfirmInputDialog();

        // Supply input as an argument.
        Bundle args = new Bundle();
        args.putString("pH", text);

        f.setArguments(args);
        return f;
    }

    public String text;

    /**
     * The OK and neutral buttons get new View listeners after the dialog is shown. This replaces
     * AlertDialog's default handling, so those taps no longer close the dialog on their own.
     * positiveListener should be set before this runs.
     */
    @Override
    public final void onStart() {
        super.onStart();
        AlertDialog d = (AlertDialog) getDialog();
        if(d != null) {
            Button positive = d.getButton(AlertDialog.BUTTON_POSITIVE);
            positive.setOnClickListener(positiveListener);

            Button neutral = d.getButton(AlertDialog.BUTTON_NEUTRAL);
            // The neutral button shows the text in a toast through ClickHandler kind 0's sibling,
            // kind 1.
            neutral.setOnClickListener(new ClickHandler(1, this));
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reloads the text on every creation, so it matches the arguments even after recreation.
        text = requireArguments().getString("pH");
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.RightAlertDialogTheme);
        AlertDialog d = builder.create();
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.confirm_input_dialog_layout, null);
        d.setView(view);
        d.setCanceledOnTouchOutside(false);
        d.setTitle(R.string.passwordRequestCaption);
        d.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogClickHandler(0));
        d.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogClickHandler(0));
        d.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.tMePassword), new DialogClickHandler(0));
        // Asks for the soft keyboard to be shown when the window appears; it is skipped if the
        // dialog has no window yet.
        if (d.getWindow() != null)
            d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return d;
    }

    public View.OnClickListener positiveListener;
}
