package persistence;

/* Stand-in for a library internal that no job reaches; it only lets CallbackHandler and ValueHandler compile. */
public interface StoreFunction {
    Object apply(Object input);
}
