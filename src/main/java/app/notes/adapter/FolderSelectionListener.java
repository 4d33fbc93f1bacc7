package app.notes.adapter;

// Marker for the activity that hosts a FoldersAdapter (FoldersActivity).
public interface FolderSelectionListener {
}
