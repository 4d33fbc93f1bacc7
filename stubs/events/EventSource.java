package events;

/* Stand-in for a library internal that no job reaches; it only lets ValueHandler compile. */
public interface EventSource {
}
