// Stand-in for Google Play Billing: the billing client, with the fields and methods the lines
// inlined into DonateActivity use. It answers "unpaid": the connection ends in
// BILLING_UNAVAILABLE and no purchase goes through. Only a test may set testProducts: then the
// connection succeeds, those products are offered, nothing is owned, and every purchase flow
// ends as cancelled by the user (not bought).
package billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import connection.ConnectionHolder;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import listeners.ListenerRegistry;

public class BillingClient {

    // Test hook: the products offered after a successful connection; null: billing unavailable.
    public static ArrayList<ProductDetails> testProducts;

    public ConnectionHolder connectionHolder;
    public ServiceConnectionWrapper serviceConnection;
    public Object service;
    public ExecutorService executor;
    public Context context;
    // 0 disconnected, 2 connected, 3 closed
    public int connectionState;
    public Handler launchHandler = new Handler(Looper.getMainLooper());
    public boolean subscriptionsSupported = true;
    public boolean extraParamsSupported = true;
    public boolean multiItemSupported = true;
    public boolean productDetailsSupported = true;
    public boolean offerTokenSupported = true;
    public boolean v9Supported = true;
    public boolean v15Supported = true;
    public boolean alternativeBillingEnabled;
    public String libraryVersion = "stand-in";

    public BillingClient(ListenerRegistry pendingPurchases, Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.connectionHolder = new ConnectionHolder(context, listener);
    }

    public void startConnection(final BillingClientStateListener listener) {
        launchHandler.post(() -> {
            if (testProducts == null) {
                listener.onBillingSetupFinished(BillingResults.BILLING_UNAVAILABLE);
            } else {
                connectionState = 2;
                listener.onBillingSetupFinished(BillingResults.OK);
            }
        });
    }

    public boolean isReady() {
        return connectionState == 2;
    }

    // Answers with the test products that the query names.
    public void queryProductDetails(final ProductQuery query, final ProductDetailsResponseListener listener) {
        launchHandler.post(() -> {
            if (!isReady()) {
                listener.onProductDetailsResponse(BillingResults.SERVICE_DISCONNECTED, new ArrayList());
                return;
            }
            ArrayList found = new ArrayList();
            for (ProductDetails details : testProducts) {
                for (Object item : query.productList) {
                    ProductQuery.Product product = (ProductQuery.Product) item;
                    if (product.productId.equals(details.productId) && product.productType.equals(details.productType)) {
                        found.add(details);
                    }
                }
            }
            listener.onProductDetailsResponse(BillingResults.OK, found);
        });
    }

    // Runs the task at once on the calling thread, so onTimeout is never needed.
    public Future executeAsync(Callable task, long timeoutMillis, Object onTimeout, Handler handler) {
        if (!isReady()) {
            return null;
        }
        FutureTask future = new FutureTask(task);
        future.run();
        return future;
    }

    public Handler getCallbackHandler() {
        return launchHandler;
    }

    public BillingResult futureFailureResult() {
        return BillingResults.SERVICE_DISCONNECTED;
    }

    // Hands a failed purchase flow to the purchases listener, as the library does.
    public void reportLaunchResult(final BillingResult result) {
        launchHandler.post(() -> connectionHolder.listener.onPurchasesUpdated(result, null));
    }

    public void logError(Object event) {
    }

    public void logEvent(Object event) {
    }
}
