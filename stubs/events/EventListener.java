package events;

/* Stand-in for a library internal that no job reaches; it only lets ValueHandler compile. */
public interface EventListener {
    void onCreate(EventSource source);

    void onStart(EventSource source);

    void onStop(EventSource source);

    void onPause();

    void onResume();
}
