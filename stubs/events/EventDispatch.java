package events;

/* Stand-in for a library internal that no job reaches; it only lets ValueHandler compile. */
public interface EventDispatch {
    void dispatch(EventListener listener, EventSource source);
}
