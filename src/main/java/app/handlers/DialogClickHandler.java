/*
 * Dialog button listener whose branch is chosen by the action code given to the constructor;
 * neither branch uses the dialog or the button id.
 */
package app.handlers;

import android.content.DialogInterface;

import com.selverel.zaldero.activities.MainActivity;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    /**
     * Zero selects the first case, and every other value falls to the default branch.
     */
    public final int action;

    public DialogClickHandler(int what)
    {
        action = what;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
       switch (action) { case 0:
        break;
default: {
        int curFolderId = MainActivity.NO_FOLDER;
    }}}

    private final void dismissDialog(DialogInterface dialog, int id) {}
}
