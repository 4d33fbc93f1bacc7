// Stand-in for a library internal that no job reaches; it only lets AppUtils compile.
package menu;

public class MenuHandler {
}
