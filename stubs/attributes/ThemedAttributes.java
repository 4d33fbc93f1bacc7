package attributes;

import backends.BackendContext;

/* Stand-in for a library internal that no job reaches; it only lets ValueHandler compile. */
public class ThemedAttributes {
    public byte[] extras;

    public void setBackendName(String name) {
    }

    public void setPriority(Object priority) {
    }

    public BackendContext build() {
        return new BackendContext();
    }
}
