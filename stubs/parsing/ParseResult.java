// Stand-in for a library internal that no job reaches; it only lets AppUtils compile.
package parsing;

public class ParseResult {

    public int intValue;
    public long longValue;
    public Object object;
}
