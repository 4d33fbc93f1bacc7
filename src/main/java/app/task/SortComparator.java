/*
 * Orders values in one of two ways, picked by type: Notes by heading when type is 0, and byte
 * arrays for any other type.
 */
package app.task;

import app.notes.Note;

import java.util.Comparator;

public final class SortComparator
    implements Comparator
{
    public final int type;

    public SortComparator(int i)
    {
        type = i;
    }
       
    @Override
    public final int compare(Object o, Object o1) {
        switch(type) {
        // Type 0 compares Notes by heading with String.compareTo, which is case-sensitive.
        case 0:
            Note note = (Note)o;
            Note note1 = (Note)o1;
            return note.heading.compareTo(note1.heading);

        default:
            byte first[] = (byte[])o;
            byte second[] = (byte[])o1;
            // Byte arrays are ordered by length first, then by the first differing byte as a
            // signed value: {5} sorts before {1,1}, and {1,2} against {1,3} gives -1.
            if(first.length != second.length)
                return first.length - second.length;
            for(int i = 0; i < first.length; i++)
                if(first[i] != second[i])
                    return first[i] - second[i];

            return 0;
        }
    }
}
