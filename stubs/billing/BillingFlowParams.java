// Stand-in for Google Play Billing: the parameters of a purchase flow.
package billing;

import com.google.android.gms.internal.play_billing.e_2;

import common.SubscriptionUpdateParams;

import java.util.ArrayList;

public class BillingFlowParams {

    public boolean hasPackageName;
    public String accountId;
    public String profileId;
    public SubscriptionUpdateParams updateParams;
    public ArrayList skuDetailsList;
    public boolean offerPersonalized;
    public e_2 productParamsList;
}
