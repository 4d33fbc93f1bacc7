// Stand-in for Google Play Billing: the client's pending-purchases settings.
package listeners;

public class ListenerRegistry {

    public final int kind;

    public ListenerRegistry(int kind) {
        this.kind = kind;
    }
}
