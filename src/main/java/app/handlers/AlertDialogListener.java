package app.handlers;

/**
 * Host of AlertDialogFragment (MainActivity); the fragment keeps it from onAttach.
 */
public interface AlertDialogListener {
}
