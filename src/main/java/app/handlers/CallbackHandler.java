/*
 * Holds several unrelated callbacks in one class and picks each one's behaviour by the kind passed
 * at construction and by the type that target is cast to. Only onActivityResult and compute switch
 * on kind; onPreferenceChange, onCommitContent, onPurchasesResponse and apply ignore it and each
 * cast target to one fixed type. Inside compute, the retention branch builds a second
 * CallbackHandler(6, owner) so that apply can record the per-transport drop counts before the rows
 * are deleted. The scheduling branch uses a ValueHandler(5) inside the store's transaction to load
 * its contexts. A kind paired with the wrong target type fails with a ClassCastException at the
 * cast.
 */
package app.handlers;

import android.app.Activity;
import android.content.ClipData;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import androidx.preference.Preference;

import app.notes.Attachment;
import viewsupport.CompatWrapper;

import backends.BackendContext;

import billing.BillingResult;

import builders.MetricsBuilder;

import com.selverel.zaldero.R;
import com.selverel.zaldero.activities.DonateActivity;
import com.selverel.zaldero.activities.EditNoteActivity;
import com.selverel.zaldero.activities.EditNoteListActivity;
import com.google.android.gms.internal.play_billing.A_2;

import guard.GuardedTask;

import input.ContentInfoSource;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import metrics.ClientMetrics;
import metrics.DropReason;

import persistence.ClientMetricsSource;
import persistence.EventCleaner;
import persistence.EventStore;
import persistence.StoreFunction;

import androidx.activity.result.ActivityResult;

import queries.CursorHandler;

import zaldero.util.AppUtils;

import androidx.activity.result.ActivityResultCallback;

import tasks.DelayedTask;

import upload.Uploader;
import upload.WorkInitializer;

import viewsupport.ContentInfoBuilder;
import viewsupport.ContentInfoBuilderImpl;
import androidx.core.view.ViewCompat;

/**
 * Callback implementation whose behaviour is selected by {@link #kind}.
 */
public final class CallbackHandler implements
        billing.PurchasesResponseListener,
        Preference.OnPreferenceChangeListener,
        GuardedTask,
        StoreFunction,
        ActivityResultCallback<ActivityResult> {

    /** Identifies which inner listener this instance implements. */
    public final int kind;

    /** The outer instance whose state this listener reads or mutates. */
    public final Object target;

    /**
     * Both values are final and are read only through the casts in each method, so the caller must
     * pair them to match. For example, kind 9 needs an EditNoteActivity for onActivityResult and
     * kind 3 needs an EventStore for compute.
     */
    public CallbackHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Parses the new value as an int into notesFontSize, using 0 when it is not numeric. It then
     * shows the matching entry of the String[] held in target as the summary. For example, "2"
     * stores 2 and shows target[2]. The change is always accepted.
     */
    @Override
    public boolean onPreferenceChange(Preference p, Object newValue) {
        try {
            A_2.notesFontSize = Integer.valueOf((String) newValue);
        } catch (NumberFormatException e) {
            A_2.notesFontSize = 0;
        }
        // The parsed number is used directly as an array index, so every accepted value must lie
        // within target's length.
        p.setSummary(((String[]) target)[A_2.notesFontSize]);
        return true;
    }

    /**
     * Any kind other than 9 treats target as EditNoteListActivity, and 9 treats it as
     * EditNoteActivity. The two branches run the same steps and differ only in the save call, the
     * strip views, where the password state comes from, and the DelayedTask kind, 16 or 15.
     */
    @Override
    public void onActivityResult(ActivityResult r) {
        switch (kind) {
            default: /* Adds the captured image to the note as an attachment */ {
                EditNoteListActivity a1 = (EditNoteListActivity) target;
                ActivityResult result = (ActivityResult) r;
                // Any result other than OK does nothing at all, including leaving currentPhotoFile
                // and its file in place.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // The bitmap comes from currentPhotoFile together with the returned intent; a
                    // null result shows the errorImage toast instead.
                    Bitmap imageFile = AppUtils.loadOrientedBitmap(a1, a1.viewModel.currentPhotoFile,
                            result.getData());
                    if (imageFile != null) {
                        int prvSize = (int) android.support.v4.media.session.a_2.dpToPx(48, a1);
                        int originalWidth = imageFile.getWidth();
                        int originalHeight = imageFile.getHeight();

                        Bitmap imagePreview;
                        // Only images taller than prvSize are scaled, keeping the aspect ratio
                        // with height fixed at prvSize. For example, 4000x3000 with prvSize 144
                        // gives (int)(4000/3000f*144) = 192, so the preview is 192x144. Otherwise
                        // the same bitmap object is reused.
                        if (originalHeight > prvSize)
                            imagePreview = Bitmap.createScaledBitmap(imageFile,
                                    (int) (originalWidth / (float) originalHeight * prvSize), prvSize, true);
                        else
                            imagePreview = imageFile;

                        if (imagePreview != null) {
                            // The attachment starts with id -1 and empty byte arrays. Only when
                            // addAttachment succeeds is the note marked unsynced, stamped with
                            // ts, given the compressed bytes, and listed as changed.
                            final Attachment attachment = new Attachment(-1, new byte[0], new byte[0], a1.note.id);

                            // The same ts is handed to addAttachment and written to modifiedTime,
                            // so both carry one timestamp.
                            long ts = System.currentTimeMillis();
                            if (EditNoteActivity.addAttachment(a1, a1.note.id, attachment,
                                    ts)) {
                                a1.note.synced = false;
                                a1.note.modifiedTime = ts;
                                // The preview field takes the compressed imageFile and the data
                                // field takes the compressed imagePreview. Both must be compressed
                                // before the recycle calls below free the bitmaps.
                                attachment.preview = Attachment.compressBitmap(imageFile);
                                attachment.data = Attachment.compressBitmap(imagePreview);
                                a1.note.attachments.add(attachment);
                                a1.saveNote(true);
                            }
                            // When no scaling happened, imagePreview is imageFile, so both calls
                            // recycle the same bitmap.
                            imageFile.recycle();
                            imagePreview.recycle();

                            // The thumbnail is decoded from attachment.preview. If the save failed,
                            // it is still the empty array.
                            final Bitmap thumb = android.support.v4.media.session.a_2.decodeSampledBitmap(
                                    attachment.preview, android.support.v4.media.session.a_2.screenHeight(a1) / 6);
                            if (thumb != null) {
                                A_2.addThumbnail(a1, a1.attachmentsScroll, a1.attachmentsLayout,
                                        0, thumb, attachment, a1.note, a1,
                                        false, a1.folder.hasPassword(),
                                        a1.password, a1.folder.salt);
                                // The follow-up task runs 600 ms later on the strip's handler.
                                a1.attachmentsScroll.postDelayed(new DelayedTask(16, a1), 600);
                            }
                        } else
                            Toast.makeText(a1, R.string.errorImage, Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(a1, R.string.errorImage, Toast.LENGTH_LONG).show();

                    // Runs after every OK result, whether or not the image was added. The
                    // reference is cleared only when the file existed and delete did not throw,
                    // and any exception is swallowed.
                    if (a1.viewModel.currentPhotoFile != null) {
                        if (a1.viewModel.currentPhotoFile.exists())
                            try {
                                a1.viewModel.currentPhotoFile.delete();
                                a1.viewModel.currentPhotoFile = null;
                            } catch (Exception e) {
                            }
                    }
                }
                return;
            }

            case 9: /* Adds the captured image to the note as an attachment */ {
                EditNoteActivity a1 = (EditNoteActivity) target;
                ActivityResult result = (ActivityResult) r;
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Bitmap imageFile = AppUtils.loadOrientedBitmap(a1, a1.viewModel.currentPhotoFile,
                            result.getData());
                    if (imageFile != null) {
                        int prvSize = (int) android.support.v4.media.session.a_2.dpToPx(48, a1);
                        int originalWidth = imageFile.getWidth();
                        int originalHeight = imageFile.getHeight();

                        Bitmap imagePreview;
                        if (originalHeight > prvSize)
                            imagePreview = Bitmap.createScaledBitmap(imageFile,
                                    (int) (originalWidth / (float) originalHeight * prvSize), prvSize, true);
                        else
                            imagePreview = imageFile;

                        if (imagePreview != null) {
                            // Same flow as the default branch, but the encryption state comes from
                            // encryptionInfo rather than folder.
                            final Attachment attachment = new Attachment(-1, new byte[0], new byte[0], a1.note.id);

                            long ts = System.currentTimeMillis();
                            if (EditNoteActivity.addAttachment(a1, a1.note.id, attachment,
                                    ts)) {
                                a1.note.synced = false;
                                a1.note.modifiedTime = ts;
                                attachment.preview = Attachment.compressBitmap(imageFile);
                                attachment.data = Attachment.compressBitmap(imagePreview);
                                a1.note.attachments.add(attachment);
                                // This host saves through saveEdits(true), where the list activity
                                // uses saveNote(true).
                                a1.saveEdits(true);
                            }
                            imageFile.recycle();
                            imagePreview.recycle();

                            final Bitmap thumb = android.support.v4.media.session.a_2.decodeSampledBitmap(
                                    attachment.preview, android.support.v4.media.session.a_2.screenHeight(a1) / 6);
                            if (thumb != null) {
                                A_2.addThumbnail(a1, a1.imagesScroll, a1.imagesLayout,
                                        0, thumb, attachment, a1.note, a1,
                                        false, a1.encryptionInfo.hasPassword(),
                                        a1.password, a1.encryptionInfo.salt);
                                a1.imagesScroll.postDelayed(new DelayedTask(15, a1), 600);
                            }
                        } else
                            Toast.makeText(a1, R.string.errorImage, Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(a1, R.string.errorImage, Toast.LENGTH_LONG).show();

                    // Same cleanup as the default branch: the photo file is deleted and its
                    // reference cleared only if it still exists.
                    if (a1.viewModel.currentPhotoFile != null) {
                        if (a1.viewModel.currentPhotoFile.exists())
                            try {
                                a1.viewModel.currentPhotoFile.delete();
                                a1.viewModel.currentPhotoFile = null;
                            } catch (Exception e) {
                            }
                    }
                }
                return;
            }
        }
    }

    /**
     * Turns content committed by an input method into a ClipData and offers it to the View held in
     * target. It returns true only when the view consumes all of it. The loop runs once, so break
     * acts as an early exit that leaves ret false.
     */
    public boolean onCommitContent(CompatWrapper c, int flags, Bundle opts) {
        boolean ret = false;
        do {
            // The permission request and the extra content-info bundle happen only on API 25 and
            // up, and only when the grant-read flag is set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                    && (flags & InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                try {
                    ((ContentInfoSource) c.wrapped).requestPermission();
                } catch (Exception e) {
                    Log.w("InputConnectionCompat", "Can't insert content from IME;"
                            + " requestPermission() failed", e);
                    // A failed permission request ends the method with false, and nothing is
                    // delivered to the view.
                    break;
                }

                Parcelable inputContentInfo = (Parcelable) ((ContentInfoSource) c.wrapped).unwrap();
                // A fresh Bundle is made, or the given one is copied, so the caller's opts is
                // never changed by the put below.
                if (opts == null) {
                    opts = new Bundle();
                } else {
                    opts = new Bundle(opts);
                }
                opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO",
                        inputContentInfo);
            }

            // The clip has a single item: the content URI, labelled with the source's description.
            ClipData clip = new ClipData(((ContentInfoSource) c.wrapped).getDescription(),
                    new ClipData.Item(((ContentInfoSource) c.wrapped).getContentUri()));
            ContentInfoBuilder builder;
            // API 31 and up wraps the clip in a CompatWrapper, and older versions fill a
            // ContentInfoBuilderImpl by hand. Both paths use source 2.
            if (Build.VERSION.SDK_INT >= 31) {
                builder = new CompatWrapper(clip, 2);
            } else {
                ContentInfoBuilderImpl impl = new ContentInfoBuilderImpl();
                builder = impl;
                impl.clip = clip;
                impl.source = 2;
            }

            builder.setLinkUri(((ContentInfoSource) c.wrapped).getLinkUri());
            builder.setExtras(opts);

            // ViewCompat.performReceiveContent returns the part the view did not consume, so null
            // means everything was taken.
            ret = ViewCompat.performReceiveContent((View) target, builder.build()) == null;
        } while (false);
        return ret;
    }

    /**
     * Only response code 0 passes the purchase list on to DonateActivity.processPurchases; any
     * other code is logged with its debug message and the list is ignored.
     */
    public void onPurchasesResponse(BillingResult e, List list) {
        DonateActivity a1 = (DonateActivity) target;
        if (e.responseCode == 0) {
            Log.d("DonateActivity", "Getting purchases success");
            a1.processPurchases(list);
        } else
            Log.d("DonateActivity", "Problem getting purchases: " + e.debugMessage);
    }

    /**
     * Reads each row as (count, backend name) and records that many events dropped as
     * MESSAGE_TOO_OLD for that backend. It returns null, and the cursor is read only forward from
     * its current position.
     */
    @Override
    public Object apply(Object c) {
        Cursor cursor = (Cursor) c;
        EventStore owner = (EventStore) target;
        while (cursor.moveToNext()) {
            int count = cursor.getInt(0);
            String backendName = cursor.getString(1);
            owner.recordDroppedEvents(count, DropReason.MESSAGE_TOO_OLD, backendName);
        }
        return null;
    }

    /**
     * Each branch does its database work inside a transaction that is marked successful only if no
     * exception occurs. The finally block always ends the transaction.
     */
    @Override
    public Object compute() {
        switch (kind) {
            case 2: {
                // Reads every drop record and lets a CursorHandler(kind 3) aggregate them into the
                // map and builder. Its result is returned as the ClientMetrics.
                EventStore owner = (EventStore) (ClientMetricsSource) target;
                MetricsBuilder builder = new MetricsBuilder(2);
                HashMap map = new HashMap<>();
                SQLiteDatabase dBinstance = owner.getDatabase();
                dBinstance.beginTransaction();
                ClientMetrics stats;
                try {
                    stats = (ClientMetrics) EventStore.tryWithCursor(
                            dBinstance.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                                    new String[0]),
                            new CursorHandler(owner, map, builder, 3));
                    dBinstance.setTransactionSuccessful();
                } finally {
                    dBinstance.endTransaction();
                }

                return stats;
            }
            case 3: {
                EventStore owner = (EventStore) (EventCleaner) target;
                // Rows older than now minus the retention are the ones affected. For example, with
                // time 1,000,000 and retention 600,000 the boundary is 400,000.
                long newRetentionBoundary = owner.clock.getTime() - owner.config.retentionMillis;
                SQLiteDatabase database = owner.getDatabase();
                database.beginTransaction();
                try {
                    String[] args = new String[] {String.valueOf(newRetentionBoundary)};
                    // Records the dropped events per transport before deleting them.
                    EventStore.tryWithCursor(
                            database.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name", args),
                            new CallbackHandler(6,owner));
                    // The delete uses the same boundary argument as the count query and runs in
                    // the same transaction, so it removes exactly the rows that were just recorded
                    // as dropped.
                    int deleteCount = database.delete("events", "timestamp_ms < ?", args);
                    database.setTransactionSuccessful();
                    // The count of deleted rows is returned as an Integer; the finally block ends
                    // the transaction after it was marked successful.
                    return deleteCount;
                } finally {
                    database.endTransaction();
                }
            }
            case 4: {
                EventStore owner = (EventStore) ((Uploader) target).eventStore;
                SQLiteDatabase database = owner.getDatabase();
                database.beginTransaction();
                try {
                    // Clearing the drop records and stamping the upload time share one
                    // transaction, so either both take effect or neither does.
                    database.compileStatement("DELETE FROM log_event_dropped").execute();
                    database.compileStatement(
                            "UPDATE global_log_event_state SET last_metrics_upload_ms=" + owner.clock.getTime())
                            .execute();
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                return null;
            }
            // Any other kind treats target as a WorkInitializer. It loads, in one transaction,
            // each context that still has stored events and schedules each with the arguments 1
            // and false.
            default: {
                WorkInitializer owner = (WorkInitializer) target;
                for (BackendContext backendContext : (Iterable<BackendContext>)
                        ((EventStore) owner.store).inTransaction(new ValueHandler(5))) {
                    owner.scheduler.schedule(backendContext, 1, false);
                }
                return null;
            }
        }
    }
}
