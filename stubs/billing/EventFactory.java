// Stand-in for Google Play Billing: builds the library's usage-log events. The stand-in logs
// nothing, so there are no events.
package billing;

public final class EventFactory {

    public static Object createError(int reason, int operation, BillingResult result) {
        return null;
    }

    public static Object createEvent(int operation) {
        return null;
    }
}
