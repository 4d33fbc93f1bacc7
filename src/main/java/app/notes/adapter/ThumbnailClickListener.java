package app.notes.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.selverel.zaldero.activities.MainActivity;
import com.google.android.gms.internal.play_billing.A_2;

import app.compat.CompatUtils;
import app.notes.NoteFolder;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Thumbnail tap handler shared by several holder kinds. Modes 0 and 1 expect a NoteViewHolder and any
 * other mode a RecycleBinViewHolder; a mismatch throws ClassCastException.
 */
public final class ThumbnailClickListener implements View.OnClickListener, View.OnLongClickListener {

    public final int mode;
    public final RecyclerView.ViewHolder owner;

    public ThumbnailClickListener(RecyclerView.ViewHolder owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        onLongClick(v);
    }

    @Override
    public boolean onLongClick(View v) {
        switch (mode) {
            case 0: {
                NoteViewHolder self = (NoteViewHolder) owner;
                boolean result = false;
                // Only presses on an ImageView are consumed. Other views get false, so normal
                // handling continues.
                if(v instanceof ImageView) {
                    Context ctx = self.adapter.context;
                    A_2.showPicture(self.note, ctx, v, self.actionContainer, "", "", true, false);
                    result = true;
                }
                return result;
            }
            case 1: {
                NoteViewHolder self = (NoteViewHolder) owner;
                boolean result = false;
                if(v instanceof ImageView) {
                    // The note folder's salt and lock state go along with the host's current
                    // password.
                    NoteFolder folder = CompatUtils.getFolderById(self.note.folderId);
                    Context ctx = self.adapter.context;
                    // The adapter's host activity must be a MainActivity here.
                    A_2.showPicture(self.note, ctx, v, self.actionContainer, ((MainActivity)self.adapter.hostActivity).currentPassword, folder != null ? folder.salt : "", true, folder != null && folder.hasPassword());
                    result = true;
                }
                return result;
            }
            default: {
                RecycleBinViewHolder self = (RecycleBinViewHolder) owner;
                boolean result = false;
                if(v instanceof ImageView) {
                    Context ctx = self.adapter.context;
                    A_2.showPicture(self.note, ctx, v, self.imagesLayout, "", "", true, false);
                    result = true;
                }
                return result;
            }
        }
    }
}
