/*
 * Lists note folders and lets the user add or rename them. onCreate reads the options (excluded
 * folder id, readOnly, whether encrypted folders are included, and the title) from the intent's
 * "bundle" extra or from saved state. It then fills the adapter through reloadFolders and reopens
 * the edit panel if an edit was in progress. curMode and folderBeingEditedId describe the current
 * edit: the OK button uses them to insert or update through CompatUtils, and on success
 * setEditMode(false) clears both and the list is reloaded.
 */
package com.selverel.zaldero.activities;

import androidx.core.app.NavUtils;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.selverel.zaldero.R;
import com.google.android.gms.internal.play_billing.A_2;

import app.compat.CompatUtils;

import app.notes.NoteFolder;

import java.util.ArrayList;

import listeners.LockedActivity;

import app.notes.adapter.FolderSelectionListener;
import app.notes.adapter.FoldersAdapter;

public class FoldersActivity extends LockedActivity implements FolderSelectionListener, View.OnClickListener
{
    /**
     * The same list instance is handed to the adapter, so reloadFolders refills it in place and
     * then notifies; replacing the list would leave the adapter on the old one.
     */
    public ArrayList folders;
    public ListView folderList;
    public FoldersAdapter folderAdapter;
    public TableLayout editPanel;
    public LinearLayout addButtonPanel;
    public EditText folderNameEdit;
    // 0 - no editing, 1 - adding a folder, 2 - renaming a folder
    public int curMode;
    /**
     * Zero means no folder is being renamed; mode 2 is only restored or accepted when this is
     * non-zero.
     */
    public int folderBeingEditedId;
    public String title;
    /**
     * Honoured only when includeEncrypted is true; a value of -1 or less loads every folder.
     */
    public int excludeFolderId;
    public boolean includeEncrypted;
    /**
     * Hides the add-button panel whenever setEditMode(false) runs.
     */
    public boolean readOnly = false;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_folders);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        folderList = findViewById(R.id.fList);

        addButtonPanel = findViewById(R.id.buttonAddPanel);
        addButtonPanel.setVisibility(readOnly ? View.GONE : View.VISIBLE);

        editPanel = findViewById(R.id.edit_layout);
        editPanel.setVisibility(View.GONE);
        folderNameEdit = findViewById(R.id.folderNameEdit);

        findViewById(R.id.addFolderButton).setOnClickListener(this);
        findViewById(R.id.cancelButton).setOnClickListener(this);
        findViewById(R.id.okButton).setOnClickListener(this);
        findViewById(R.id.buttonClear).setOnClickListener(this);

        int cTheme = CompatUtils.getThemeColor(A_2.theme);
        if (cTheme != 0)
            findViewById(R.id.toolbar).setBackgroundColor(cTheme);

        ImageView toolbarImage = findViewById(R.id.toolbarImage);
        int cIcon = CompatUtils.getThemeLayoutRes(A_2.theme);
        toolbarImage.setImageResource(cIcon);

        int cBackground = CompatUtils.getThemeAccentColor(A_2.theme);
        if (cBackground != 0)
            findViewById(R.id.folderListContainer).setBackgroundColor(cBackground & 0xEEFFFFFF);

        int statusBarColor = CompatUtils.getThemeSecondaryColor(A_2.theme);
        if (statusBarColor != 0)
        {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColor);
        }
        // Reset first, so a fresh launch starts outside edit mode.
        curMode = 0;
        folderBeingEditedId = 0;

        // A fresh launch without a "bundle" extra keeps the defaults: id 0, both flags false and a
        // null title. After recreation, the edit state is restored along with the options.
        if (savedInstanceState == null)
        {
            Bundle bundle = getIntent().getBundleExtra("bundle");
            if (bundle != null)
            {
                excludeFolderId = bundle.getInt("excludeFolderId");
                readOnly = bundle.getBoolean("readOnly");
                includeEncrypted = bundle.getBoolean("includeEnc");
                title = bundle.getString("title");
            }
        }
        else
        {
            title = savedInstanceState.getString("title");
            excludeFolderId = savedInstanceState.getInt("excludeFolderId");
            readOnly = savedInstanceState.getBoolean("readOnly");
            includeEncrypted = savedInstanceState.getBoolean("includeEnc");

            curMode = savedInstanceState.getInt("curMode");
            folderBeingEditedId = savedInstanceState.getInt("folderBeingEditedId");
        }
        setTitle(title);

        folders = new ArrayList();
        folderAdapter = new FoldersAdapter(this, folders);
        folderList.setAdapter(folderAdapter);

        reloadFolders();
        // The panel reopens only for adding, or for renaming with a known id. Any other state goes
        // through setEditMode(false), which clears curMode and folderBeingEditedId.
        setEditMode(curMode == 1 ||
                (curMode == 2 && folderBeingEditedId != 0));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putInt("excludeFolderId", excludeFolderId);
        outState.putBoolean("readOnly", readOnly);
        outState.putBoolean("includeEnc", includeEncrypted);
        outState.putInt("curMode", curMode);
        outState.putInt("folderBeingEditedId", folderBeingEditedId);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                if (!unlocked)
                    NavUtils.navigateUpFromSameTask(this);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.addFolderButton)
        {
            folderNameEdit.setText("");
            curMode = 1;
            setEditMode(true);
        }
        else if (v.getId() == R.id.buttonClear)
        {
            folderNameEdit.setText("");
        }
        else if (v.getId() == R.id.cancelButton)
        {
            setEditMode(false);
        }
        else if (v.getId() == R.id.okButton)
        {
            // An empty name is ignored and the panel stays open.
            if (folderNameEdit.getText().toString().isEmpty())
                return;
            if (curMode == 1)
            {
                String name = folderNameEdit.getText().toString();
                NoteFolder folder = new NoteFolder(-1, name, -1, "", "");
                // If the insert fails, the panel stays open with the typed name after the toast.
                try
                {
                    CompatUtils.insertFolder(folder);
                }
                catch (Exception exc)
                {
                    Toast.makeText(this, getString(R.string.message_database_error) +
                            " \n" + exc.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                setEditMode(false);
                reloadFolders();
            }
            else if (curMode == 2)
            {
                // If the folder lookup returns null, nothing changes and the panel stays open.
                if (folderBeingEditedId == 0 || folderNameEdit.getText().toString().isEmpty())
                    return;

                NoteFolder folder = CompatUtils.getFolderById(folderBeingEditedId);
                if (folder != null)
                {
                    folder.name = folderNameEdit.getText().toString();
                    try
                    {
                        CompatUtils.updateFolder(folder);
                    }
                    catch (Exception exc)
                    {
                        Toast.makeText(this, getString(R.string.message_database_error) +
                                " \n" + exc.getMessage(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    setEditMode(false);
                    reloadFolders();
                }
            }
        }
    }

    /**
     * Without includeEncrypted, only unencrypted folders load and excludeFolderId is ignored.
     * Otherwise the excluded id chooses between the excluding load and loading all folders.
     */
    public final void reloadFolders()
    {
        folders.clear();
        if (!includeEncrypted)
            CompatUtils.loadFoldersNotEncrypted(folders);
        else
        {
            if (excludeFolderId > -1)
                CompatUtils.loadFoldersExcluding(folders, excludeFolderId);
            else
                CompatUtils.loadAllFolders(folders);
        }
        folderAdapter.notifyDataSetChanged();
    }

    /**
     * Switches between the name editor and the add button. Leaving edit mode clears the text,
     * hides the keyboard using folderNameEdit's window token, and resets curMode and
     * folderBeingEditedId, so cancel and a successful OK both end the edit.
     */
    public final void setEditMode(boolean editMode)
    {
        InputMethodManager imm;
        if (editMode)
        {
            editPanel.setVisibility(View.VISIBLE);
            addButtonPanel.setVisibility(View.GONE);
            folderNameEdit.requestFocus();
            imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT asks for the keyboard as a non-forced request, after focus has moved
            // to the name field.
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
        else
        {
            folderNameEdit.setText("");
            editPanel.setVisibility(View.GONE);
            addButtonPanel.setVisibility(readOnly ? View.GONE : View.VISIBLE);
            imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            View view = folderNameEdit;
            if (view == null)
                view = new View(this);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            curMode = 0;
            folderBeingEditedId = 0;
        }
    }
}
