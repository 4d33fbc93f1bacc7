/*
 * Dialog for entering a new password twice, with an optional hint. newInstance packs the request
 * code, message and title into arguments, and onCreateDialog reads them back and wraps the
 * dialog_new_password layout in an AlertDialog. onStart then replaces the OK handler with
 * MultiClickListener action 0, which checks the fields and dismisses the dialog itself. The
 * attached context becomes the listener that MultiClickListener casts to act on the result.
 */
package app.handlers;

import com.selverel.zaldero.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

public class AlertDialogFragment extends AppCompatDialogFragment {

    /**
     * Copied from the arguments in onCreateDialog. MultiClickListener reads it to decide what to
     * do with the entered password.
     */
    public int requestCode;

    /**
     * Set in onAttach; it stays null when the context does not implement AlertDialogListener.
     */
    public AlertDialogListener listener;

    public static AlertDialogFragment newInstance(int requestCode, String msg, String title) {
        AlertDialogFragment dialogFragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt("requestCode", requestCode);
        args.putString("msg", msg);
        args.putString("title", title);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public final void onStart() {
        super.onStart();
        //override onClickListener to prevent automatic dismiss
        AlertDialog d = (AlertDialog)getDialog();
        // The buttons only exist once the dialog has been shown, so the OK handler is swapped here
        // rather than in onCreateDialog. getDialog returns null when the fragment shows no dialog.
        if (d != null) {
            Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new MultiClickListener(this, 0, d));
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        requestCode = requireArguments().getInt("requestCode");

        String msg = requireArguments().getString("msg");
        String title = requireArguments().getString("title");

        AlertDialog dialog = new AlertDialog.Builder(requireActivity(), R.style.AppDialogTheme).create();

        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_new_password, null);

        // Attach the custom view without extra spacing.
        dialog.setView(view);
        dialog.setCanceledOnTouchOutside(false);
        // An empty title falls back to the default password dialog title. The title must not be
        // null, because isEmpty is called on it directly.
        dialog.setTitle(title.isEmpty() ? getString(R.string.password_dialog_title) : title);
        dialog.setButton(Dialog.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogClickHandler(0));
        dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogActionListener(0, this));
        TextView tvMessage = view.findViewById(R.id.tv_message);
        if (msg != null && !msg.isEmpty())
            tvMessage.setText(msg);
        else
            tvMessage.setVisibility(View.GONE);
        return dialog;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (AlertDialogListener)context;
        } catch(ClassCastException e) {
            e.printStackTrace();
        }
    }
}
