// Stand-in for a library internal that no job reaches; it only lets AppUtils compile.
package viewcompat;

public interface DelegateCallbacks {

    void onStart();

    void onStop();
}
