package persistence;

/* Stand-in for a library internal that no job reaches; it only lets CallbackHandler compile. */
public interface EventCleaner {
}
