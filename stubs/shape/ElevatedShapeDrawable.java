// Stand-in for a library internal that no job reaches; it only lets AppUtils compile.
package shape;

public class ElevatedShapeDrawable {

    public ShapeState state;

    public void updateElevation() {
    }
}
