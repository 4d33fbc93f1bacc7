package backends;

/* Stand-in for a library internal that no job reaches; it only lets CallbackHandler and ValueHandler compile. */
public class BackendContext {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public byte[] extras;

        public void setBackendName(String name) {
        }

        public void setPriority(Object priority) {
        }

        public BackendContext build() {
            return new BackendContext();
        }
    }
}
