package textfield;

/* Stand-in for a library internal that no job reaches; it only lets ValueHandler compile. */
public interface ValueFunction {
}
