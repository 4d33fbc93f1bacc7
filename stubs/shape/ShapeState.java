// Stand-in for a library internal that no job reaches; it only lets AppUtils compile.
package shape;

import elevation.ElevationOverlay;

public class ShapeState {

    public ElevationOverlay elevationOverlay;
    public float parentElevation;
}
