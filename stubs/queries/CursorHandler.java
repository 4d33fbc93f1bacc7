package queries;

import java.util.Map;

import builders.MetricsBuilder;
import persistence.EventStore;
import persistence.StoreFunction;

/* Stand-in for a library internal that no job reaches; it only lets CallbackHandler compile. */
public class CursorHandler implements StoreFunction {
    public CursorHandler(EventStore store, Map map, MetricsBuilder builder, int kind) {
    }

    @Override
    public Object apply(Object input) {
        return null;
    }
}
