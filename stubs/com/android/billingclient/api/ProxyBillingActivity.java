// Stand-in for Google Play Billing: the activity that shows Google Play's purchase screen. The
// stand-in never starts it (every purchase flow ends before).
package com.android.billingclient.api;

import android.app.Activity;

public class ProxyBillingActivity extends Activity {
}
