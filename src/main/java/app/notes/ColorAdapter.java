/*
 * Adapter for a list or grid of square color swatches: the base ArrayAdapter supplies the item
 * count and a text view for each cell, and colors supplies that cell's background by the same
 * position.
 */
package app.notes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public final class ColorAdapter extends ArrayAdapter {
    /**
     * Read by position, so it needs at least as many entries as the adapter has items, or get
     * throws.
     */
    public final ArrayList colors;
    public final int size;
    
    /**
     * size is the side of each square cell in pixels.
     */
    public ColorAdapter(Context context, ArrayList items, ArrayList colors, int size) {
        super(context, android.R.layout.simple_list_item_1, items);
        this.colors = colors;
        this.size = size;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = ((TextView) super.getView(position, convertView, parent));
        cell.setBackgroundColor(((Integer) this.colors.get(position)).intValue());
        // The text is cleared so only the color shows.
        cell.setText("");
        // Gives the cell AbsListView params first, with -1 meaning MATCH_PARENT, so the cast on
        // the next line can't fail for a recycled view that held params of another type.
        cell.setLayoutParams(new AbsListView.LayoutParams(-1, -1));
        AbsListView.LayoutParams layoutParams = ((AbsListView.LayoutParams) cell.getLayoutParams());
        layoutParams.height = this.size;
        layoutParams.width = this.size;
        cell.setLayoutParams(layoutParams);
        cell.requestLayout();
        return cell;
    }
}
