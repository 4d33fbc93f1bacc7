// Stand-in for a library internal that no job reaches; it only lets AppUtils compile.
package shape;

import corner.CornerShape;

public class NoteHost extends CornerShape {
}
