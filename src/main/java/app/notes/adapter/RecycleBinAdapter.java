/*
 * Binds notes into recycle-bin cards, with none of the main list's edit, move or menu handling.
 * onBindViewHolder fills each RecycleBinViewHolder made by onCreateViewHolder: heading, then
 * checklist rows or body text, then thumbnails with listener mode 2, then the deletion time and a
 * theme background. Unlike the main list, it draws every checklist item with no cap and never sets
 * a line limit on the text. The adapter keeps only the context and the list, and the holder
 * handles taps and folder moves.
 */
package app.notes.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selverel.zaldero.R;
import com.google.android.gms.internal.play_billing.A_2;

import java.util.List;

import app.notes.Attachment;
import app.notes.ChecklistItem;
import app.notes.Note;
import androidx.core.widget.CompoundButtonCompat;

/**
 * Adapter that shows every note as deleted: the red time is always deletedTime after deleted_at,
 * and thumbnails never get a password.
 */
public final class RecycleBinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied. RecycleBinViewHolder locks on it while opening its folder
     * dialog.
     */
    public final List<Note> notes;
    public final Context context;

    public RecycleBinAdapter(Context context, List<Note> notes) {
        this.notes = notes;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it shifts when an earlier note leaves the list.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RecycleBinViewHolder holder = (RecycleBinViewHolder) viewHolder;
        Note note = notes.get(position);
        // The holder keeps the bound note so that a move acts on this note.
        holder.note = note;

        String content = note.heading;
        // The heading goes into contentView, while titleView carries the body text.
        TextView contentView = holder.contentView;
        contentView.setText(content);

        // The card and the folder button always get the holder as listener, since every note here
        // is treated as deleted.
        holder.card.setOnClickListener(holder);
        holder.folderButton.setOnClickListener(holder);

        RecycleBinAdapter adapter = holder.adapter;
        float px = adapter.context.getResources().getDisplayMetrics().scaledDensity;
        // contentTextSize is in pixels, and dividing by scaledDensity turns it back into sp before
        // A_2.notesFontSize is added. For example, 42 px at scaledDensity 2.625 gives 16 sp, plus A_2.notesFontSize.
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, holder.contentTextSize / px + A_2.notesFontSize);

        // Rows from an earlier bind are cleared first, because holders are reused.
        holder.checklistLayout.removeAllViews();
        Context context = adapter.context;
        // Checklist mode 1 hides checklistHolder and the text and shows the rows. Any other value
        // shows the text.
        if (holder.note.checklistMode == 1) {
            holder.checklistHolder.setVisibility(View.GONE);
            holder.titleView.setVisibility(View.GONE);
            holder.checklistLayout.setVisibility(View.VISIBLE);

            // The empty state set matches anything, so it must stay after state_checked for
            // checked boxes to get grey_500.
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_checked},  // checked state
                    new int[]{}                               // unchecked state (empty)
            };
            int[] colors = new int[]{
                    context.getResources().getColor(R.color.grey_500), // checked color
                    context.getResources().getColor(R.color.grey_600)// unchecked color
            };

            ViewGroup.LayoutParams itemLayoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            int itemCount = holder.note.checklistItems.size();
            // There is no cap here: a checklist of 40 items draws 40 rows.
            for (int i = 0; i < itemCount; i++) {
                ChecklistItem item = holder.note.checklistItems.get(i);

                LinearLayout itemLayout = new LinearLayout(context);
                itemLayout.setOrientation(LinearLayout.HORIZONTAL);
                itemLayout.setLayoutParams(itemLayoutParams);

                CheckBox checkBox = new CheckBox(context);
                ColorStateList csl = new ColorStateList(states, colors);
                CompoundButtonCompat.setButtonTintList(checkBox, csl);
                checkBox.setClickable(false);
                if (item.checked) {
                    checkBox.setPaintFlags(checkBox.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
                checkBox.setChecked(item.checked);
                itemLayout.addView(checkBox);

                LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1.0f
                );
                // Converts 4 dp to pixels and truncates, for example 11 px at density 2.75.
                int margin = (int) (4 * context.getResources().getDisplayMetrics().density);
                textLayoutParams.setMargins(0, 0, 0, margin);

                TextView textView = new TextView(context);
                textView.setLayoutParams(textLayoutParams);
                float itemPx = context.getResources().getDisplayMetrics().scaledDensity;
                // Rows use titleTextSize, so they match the size of the body text.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, holder.titleTextSize / itemPx + A_2.notesFontSize);
                textView.setSingleLine(false);
                textView.setClickable(false);
                textView.setText(item.text);

                if (item.checked) {
                    textView.setPaintFlags(checkBox.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    textView.setTextColor(context.getResources().getColor(R.color.grey_500));
                } else {
                    textView.setTextColor(contentView.getCurrentTextColor());
                }
                itemLayout.addView(textView);

                holder.checklistLayout.addView(itemLayout);
            }

        } else {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.checklistHolder.setVisibility(View.VISIBLE);
            // No line limit is set on bind. A holder whose card was tapped keeps the unlimited
            // lines when it is reused for another note.
            holder.titleView.setText(note.text);
            holder.checklistLayout.setVisibility(View.GONE);

            float titlePx = context.getResources().getDisplayMetrics().scaledDensity;
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, holder.titleTextSize / titlePx + A_2.notesFontSize);
        }

        // Bitmaps are detached before the views are removed. Each child is cast to ImageView.
        for (int i = 0; i < holder.imagesLayout.getChildCount(); i++) {
            ImageView image = (ImageView) holder.imagesLayout.getChildAt(i);
            image.setImageBitmap(null);
        }

        holder.imagesLayout.removeAllViews();
        if (!note.attachments.isEmpty()) {
            int imageCount = holder.note.attachments.size();
            for (int i = 0; i < imageCount; i++) {
                Attachment attachment = holder.note.attachments.get(i);
                byte[] imageData = attachment.data;
                // attachment.data must not be null. Bytes that fail to decode give null, and that
                // attachment is skipped.
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

                if (bitmap != null) {
                    View.OnClickListener onImageClickListener = new ThumbnailClickListener(holder, 2);

                    int thumbnailSize = (int) context.getResources().getDimension(R.dimen.thumb_size);

                    A_2.addThumbnail(
                            context,
                            holder.imageScroll,
                            holder.imagesLayout,
                            thumbnailSize,
                            bitmap,
                            attachment,
                            holder.note,
                            onImageClickListener,
                            true,
                            false,
                            "",
                            "");

                }
            }
        }
        // heading must not be null. An empty heading hides it and headerLayout, and a non-empty
        // one shows them again on reused holders.
        if (content.isEmpty()) {
            contentView.setVisibility(View.GONE);
            holder.headerLayout.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            holder.headerLayout.setVisibility(View.VISIBLE);
        }
        boolean isToday = DateUtils.isToday(holder.note.deletedTime);
        // Today's deletion shows only the time, while older ones add the numeric date and year.
        int tFlags = isToday ?
                DateUtils.FORMAT_SHOW_TIME :
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_NUMERIC_DATE;
        holder.dateView.setTextColor(0xffff0000);
        holder.dateView.setText(context.getString(R.string.deleted_at) + " " + DateUtils.formatDateTime(context, holder.note.deletedTime, tFlags));

        // Only the theme string "dark" selects the darkened colours.
        boolean darkTheme = !A_2.theme.equals("light") && A_2.theme.equals("dark");
        if (darkTheme) {
            if (note.hasBgColor) {
                // darken the note colour for the dark theme
                int alpha = Color.alpha(note.bgColor);
                // Each channel is divided by three, truncating, and alpha is kept. For example,
                // 0xff6699cc becomes 0xff223344.
                int red = Color.red(note.bgColor) / 3;
                int green = Color.green(note.bgColor) / 3;
                int blue = Color.blue(note.bgColor) / 3;
                int newColor = Color.argb(alpha, red, green, blue);
                holder.colorLayout.setBackgroundColor(newColor);
            } else {
                holder.colorLayout.setBackgroundColor(0x00000000);
            }
        } else {
            // Outside the dark theme a note with hasBgColor uses bgColor unchanged as its colour,
            // and any other note gets a theme tint or stays transparent. Every path sets a background,
            // so a reused holder never keeps the last note's colour.
            if (note.hasBgColor) {
                holder.colorLayout.setBackgroundColor(note.bgColor);
            } else {
                // "autumn" and "summer_forest" get fixed opaque tints, and any other theme gets
                // transparent.
                int bgColor = A_2.theme.equals("autumn") ? 0xffffe0b2 :
                        A_2.theme.equals("summer_forest") ? 0xffdae5d9 :
                                Color.TRANSPARENT;
                if (bgColor != Color.TRANSPARENT) {
                    holder.colorLayout.setBackgroundColor(bgColor);
                } else {
                    holder.colorLayout.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Uses its own layout, note_item2, whose view ids the holder's constructor looks up.
        View view = inflater.inflate(R.layout.note_item2, parent, false);
        return new RecycleBinViewHolder(this, view);
    }

}
