package textfield;

/* Stand-in for a library internal that no job reaches; it only lets ClickHandler compile. */
public class DropdownDelegate {
    public void onEndIconClick() {
    }
}
