// Stand-in for a library internal that no job reaches; it only lets AppUtils compile.
package corner;

public class CornerShape {
}
