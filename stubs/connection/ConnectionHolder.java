// Stand-in for Google Play Billing: holds the purchases listener and the purchase broadcast
// receivers.
package connection;

import android.content.Context;

import billing.BroadcastReceiverHolder;
import billing.PurchasesUpdatedListener;

public class ConnectionHolder {

    public final Context context;
    public final PurchasesUpdatedListener listener;
    public final BroadcastReceiverHolder primaryReceiver = new BroadcastReceiverHolder();
    public final BroadcastReceiverHolder secondaryReceiver = new BroadcastReceiverHolder();

    public ConnectionHolder(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }
}
