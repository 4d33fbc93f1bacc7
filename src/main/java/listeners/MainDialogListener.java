/*
 * Dispatches the clicks of MainActivity's backup, restore and app-password dialogs by a mode fixed
 * at construction. The backup and restore chooser either starts a create-document picker or,
 * unless A_2.noAskRestore is set, chains a warning dialog whose own listener is a new instance in
 * mode 1. Password removal clears the hash and hint held in A_2 and persists the empty values,
 * which LockedActivity then treats as no password set.
 */
package listeners;

import com.selverel.zaldero.R;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.selverel.zaldero.activities.MainActivity;
import com.google.android.gms.internal.play_billing.A_2;

import app.handlers.AlertDialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AlertDialog;
import zaldero.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class MainDialogListener implements DialogInterface.OnClickListener {
    public final int         mode;
    public final MainActivity activity;

    public MainDialogListener(MainActivity mainActivity, int i) {
        mode = i;
        activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (mode) {
            case 0:
                int NO_FOLDER = MainActivity.NO_FOLDER;
                MainActivity mainActivity = activity;
                // The dialog must be an AlertDialog, or this cast throws ClassCastException.
                AlertDialog alertDialog = (AlertDialog) dialogInterface;
                // When no row is checked, ListView yields -1, which matches neither 0 nor 1, so
                // the method returns without action.
                int checkedItemPosition = alertDialog.getListView().getCheckedItemPosition();
                // Position 0 writes a backup file, position 1 restores one.
                if (checkedItemPosition == 0) {
                    Thread workerThread = mainActivity.workerThread;
                    // A live worker thread is told to stop by clearing its running flag before the
                    // backup picker opens; the thread is not joined here.
                    if (workerThread != null && workerThread.isAlive()) {
                        mainActivity.workerThread.running.set(false);
                    }
                    Calendar calendar = Calendar.getInstance();
                    // The file name is a fixed prefix, the current time as yyyyMMdd_HHmmss, and
                    // .bak; Locale.US keeps the digits Western whatever the device locale.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
                    // CREATE_DOCUMENT lets the user choose where the backup is written, and the
                    // result comes back through importLauncher.
                    Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
                    intent.addCategory("android.intent.category.OPENABLE");
                    intent.setType("*/*");
                    intent.putExtra("android.intent.extra.TITLE", "QNotes" + simpleDateFormat.format(Long.valueOf(calendar.getTimeInMillis())) + ".bak");
                    mainActivity.importLauncher.launch(intent);
                    return;
                }
                if (checkedItemPosition != 1) {
                    return;
                }
                if (!A_2.noAskRestore) {
                    // When A_2.noAskRestore is false, a checkbox dialog is shown first; its listener is mode
                    // 1, which calls openFileImport.
                    AppUtils.showCheckboxDialog(mainActivity, R.string.message_warning, R.string.restore_warning, new MainDialogListener(mainActivity, 1), null, new DialogCallback(0));
                    return;
                } else {
                    mainActivity.openFileImport();
                    return;
                }
            case 1:
                int NO_FOLDER2 = MainActivity.NO_FOLDER;
                activity.openFileImport();
                return;
            case 2:
                int NO_FOLDER3 = MainActivity.NO_FOLDER;
                activity.showPasswordCreateDialog();
                return;
            case 3:
                int NO_FOLDER4 = MainActivity.NO_FOLDER;
                MainActivity MainActivity2 = activity;
                // Both values are emptied before saving, so the second saveString call writes the
                // now-empty hint under "pswHnt".
                A_2.appPasswordMd5 = "";
                A_2.appPasswordHint = "";
                A_2.saveString("", "psw");
                A_2.saveString(A_2.appPasswordHint, "pswHnt");
                MainActivity2.updateNavigationItems();
                Toast.makeText(MainActivity2, R.string.app_password_removed, 1).show();
                return;
            default:
                int NO_FOLDER5 = MainActivity.NO_FOLDER;
                MainActivity MainActivity3 = activity;
                FragmentManager fragmentManagerC = MainActivity3.getSupportFragmentManager();
                // Unlike mode 2, which calls showPasswordCreateDialog, the default mode builds an
                // AlertDialogFragment itself with newInstance(1, "", the enter-new-password
                // prompt) and shows it under the tag psw_crt_dialog.
                AlertDialogFragment alertDialogFragmentNewInstance = AlertDialogFragment.newInstance(1, "", MainActivity3.getString(R.string.enter_new_password));
                alertDialogFragmentNewInstance.show(fragmentManagerC, "psw_crt_dialog");
                return;
        }
    }
}
