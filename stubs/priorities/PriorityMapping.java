package priorities;

/* Stand-in for a library internal that no job reaches; it only lets ValueHandler compile. */
public class PriorityMapping {
    public static Object fromValue(int value) {
        return null;
    }
}
