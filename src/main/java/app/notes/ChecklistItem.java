/*
 * Holds one checklist line, its check state and its position, with static helpers to copy lists of
 * items. Copies share each text String, which is enough because Java strings can't change.
 */
package app.notes;

import java.util.ArrayList;

public final class ChecklistItem {
    public int id;
    public String text;
    public boolean checked;
    public int position;
    
    public ChecklistItem(int id, String text, boolean checked, int position) {
        this.id = id;
        this.text = text;
        this.checked = checked;
        this.position = position;
    }

    /**
     * Returns a new list of new items with the same field values; every element must be a
     * ChecklistItem or the cast throws, and an empty list gives an empty list.
     */
    public static ArrayList copyList(ArrayList items) {
        ArrayList copies = new ArrayList();
        int count = items.size();
        int i;
        for(i = 0; i < count; ++i) {
            ChecklistItem source = ((ChecklistItem) items.get(i));
            ChecklistItem copy = new ChecklistItem();
            copy.id = source.id;
            copy.text = source.text;
            copy.checked = source.checked;
            copy.position = source.position;
            copies.add(copy);
        }

        return copies;
    }

    /**
     * Writes each source's fields into the target at the same index. Targets need at least as many
     * elements as sources, and any extra targets keep their old values.
     */
    public static void copyInto(ArrayList sources, ArrayList targets) {
        int count = sources.size();
        int i;
        for(i = 0; i < count; ++i) {
            ChecklistItem source = ((ChecklistItem) sources.get(i));
            ChecklistItem target = ((ChecklistItem) targets.get(i));
            target.id = source.id;
            target.text = source.text;
            target.checked = source.checked;
            target.position = source.position;
        }

    }

    public ChecklistItem() {}
}
