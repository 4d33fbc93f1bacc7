package app.notes;

// Marker for the notes list's row holder (NoteViewHolder); the listeners cast it back.
public interface NoteHost {
}
