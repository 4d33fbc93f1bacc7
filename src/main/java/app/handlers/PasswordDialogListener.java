package app.handlers;

/**
 * Host of PasswordDialog (MainActivity): receives the typed password with the dialog's request code.
 */
public interface PasswordDialogListener {
    void onDialogResult(String password, int requestCode);
}
