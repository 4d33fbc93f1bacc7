// Stand-in for Google Play Billing: the connection to the Play Store's billing service. The
// stand-in never binds one.
package billing;

import android.content.ServiceConnection;

public abstract class ServiceConnectionWrapper implements ServiceConnection {

    public final Object lock = new Object();
    public Object listener;
    public boolean disconnected;
}
