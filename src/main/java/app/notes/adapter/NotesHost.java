package app.notes.adapter;

// Marker for the activity that hosts a NotesAdapter (MainActivity).
public interface NotesHost {
}
