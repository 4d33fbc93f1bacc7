// Stand-in for a library internal that no job reaches; it only lets CompatUtils compile.
package geometry;

public class TextPoint {
}
