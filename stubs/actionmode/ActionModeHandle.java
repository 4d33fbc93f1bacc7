// Stand-in for a library internal that no job reaches; it only lets AppUtils compile.
package actionmode;

public class ActionModeHandle {
}
