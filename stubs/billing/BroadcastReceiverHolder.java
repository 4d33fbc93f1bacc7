// Stand-in for Google Play Billing: a purchase broadcast receiver. The stand-in registers none.
package billing;

import android.content.Context;

public class BroadcastReceiverHolder {

    public void unregister(Context context) {
    }
}
