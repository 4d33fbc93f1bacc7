package upload;

import backends.BackendContext;

/* Stand-in for a library internal that no job reaches; it only lets CallbackHandler compile. */
public class WorkInitializer {
    public Object store;
    public Scheduler scheduler;

    public static class Scheduler {
        public void schedule(BackendContext context, int attempt, boolean force) {
        }
    }
}
