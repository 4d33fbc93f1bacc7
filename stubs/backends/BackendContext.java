package backends;

import attributes.ThemedAttributes;

/* Stand-in for a library internal that no job reaches; it only lets CallbackHandler and ValueHandler compile. */
public class BackendContext {
    public static ThemedAttributes builder() {
        return new ThemedAttributes();
    }
}
