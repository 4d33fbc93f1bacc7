/*
 * Runs a donation screen that sells one-time Google Play products through a BillingClient that it
 * creates and owns. onCreate builds the product lists, creates the client and starts the
 * connection. onBillingSetupFinished then queries product details and owned purchases, and
 * onProductDetailsResponse labels the two buttons with prices and stores the matching details. A
 * button click builds BillingFlowParams, checks what the client supports, fetches a BUY_INTENT
 * bundle on the client's executor and starts ProxyBillingActivity with it. onPurchasesUpdated and
 * processPurchases verify each purchase's signature and then consume or acknowledge it, while the
 * billingConnected and billingBusy flags link those callbacks to onResume, and onDestroy tears the
 * client down.
 */
package com.selverel.zaldero.activities;

import app.handlers.CallbackHandler;

import app.handlers.ValueHandler;

import tasks.DonateTask;

import common.SetTextRunnable;
import common.ErrorRunnable;
import common.SubscriptionUpdateParams;

import consume.ConsumeParams;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.selverel.zaldero.R;
import com.google.android.gms.internal.play_billing.A_2;
import com.google.android.gms.internal.play_billing.c_2;
import com.google.android.gms.internal.play_billing.e_2;
import com.google.android.gms.internal.play_billing.h;
import com.google.android.gms.internal.play_billing.o_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

import products.SkuRequest;

import billing.BillingClient;
import billing.PurchasesUpdatedListener;
import billing.BillingResult;
import billing.OneTimePurchaseOfferDetails;
import billing.ProductDetails;
import billing.ProductDetailsResponseListener;
import billing.ProductQuery;
import billing.ProductDetailsParams;
import billing.BillingFlowParams;
import billing.ServiceCallable;
import billing.BuyIntentCallable;
import billing.EventFactory;
import billing.BillingResults;
import billing.BroadcastReceiverHolder;
import billing.ServiceConnectionWrapper;
import billing.BillingClientStateListener;

import base.ActivityTask;
import listeners.LockedActivity;

import app.billing.BillingSecurity;
import app.compat.CompatUtils;
import listeners.ListenerRegistry;
import callbacks.ConsumeCallback;
import timeouts.TimeoutRunnable;
import support.ResultRunnable;
import androidx.core.app.NavUtils;
import storage.DbUtils;
import connection.ConnectionHolder;

/**
 * Acts as its own click, product-details, purchases-updated and connection-state listener, so
 * every billing callback shown here lands in this one instance and reads its fields directly.
 */
public class DonateActivity extends LockedActivity implements View.OnClickListener, ProductDetailsResponseListener, PurchasesUpdatedListener, BillingClientStateListener
{

    /**
     * Static handler on the main looper, used to post the delayed ActivityTask from
     * onBillingServiceDisconnected; being static, it is created once per process rather than per
     * activity.
     */
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public TextView titleView;
    public TextView warningView;

    public Button donate1Button;
    public Button donate2Button;
    public ProgressBar progressBar;

    /**
     * Delay in milliseconds before the next reconnect attempt; onBillingSetupFinished resets it to
     * 1000 on success and onBillingServiceDisconnected doubles it, capped at 900000.
     */
    public long reconnectDelay = 1000L;

    // Google {Play Billing Client}
    public BillingClient billingClient;

    // Flag to indicate the state of the google play billing connection
    // TRUE: connected, FALSE: error, disconnected
    public boolean billingConnected = false;

    // Flag to indicate the state of the google play in apps query
    // TRUE, iab is busy - querying/purchasing something otherwise - FALSE.
    public boolean billingBusy = false;

    /**
     * Query lists for the in-app and subscription types, built by BillingSecurity in onCreate and
     * passed to queryProductDetails once setup succeeds.
     */
    public ArrayList inappProducts;
    /**
     * Id list used by processPurchases together with subsProductIds; a purchase holding an id
     * found in neither list stops processing. Arrays.asList gives a fixed-size view of
     * BillingSecurity.productIds.
     */
    public List inappProductIds;
    public ArrayList subsProducts;
    public List subsProductIds;

    /**
     * Ids whose purchases are consumed instead of acknowledged; filled from the same productIds
     * array as inappProductIds, so every known in-app id is consumable.
     */
    public HashSet consumableProductIds;

    // Product details loaded from Google Play
    public final ArrayList productDetailsList = new ArrayList<>();
    /**
     * Purchases already sent for consumption, checked before each consume so that a purchase
     * reported again by a later query or update is not consumed a second time while it stays in
     * the set.
     */
    public final HashSet consumingPurchases = new HashSet<>();

    // Runs the runnable on the main thread
    public static void runOnMainThread(Runnable runnable) {
        // Compares loopers so the runnable runs synchronously when already on the main thread and
        // is only posted from other threads; on the main thread its effect is visible before this
        // method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    // Finds the loaded product details with the given product id
    public static ProductDetails findProductDetails(ArrayList details, String productId) {
        Log.d("DonateActivity", "getProductDetails()");
        // Linear scan that returns the first entry whose productId equals the given id, or null
        // when none matches or the list is empty; stored entries must have a non-null productId
        // because equals is called on it.
        Iterator iterator = details.iterator();
        while (iterator.hasNext())
        {
            ProductDetails details2 = (ProductDetails)iterator.next();
            if (details2.productId.equals(productId)) {
                return details2;
            }
        }
        return null;
    }

    /**
     * Handles the result of startConnection: code 0 marks billing connected and starts both
     * product queries and the purchase query, and any other code marks it disconnected.
     */
    @Override
    public final void onBillingSetupFinished(BillingResult result)
    {
        Log.d("DonateActivity", "onBillingSetupFinished()");
        int i = result.responseCode;
        Log.d("DonateActivity", "onBillingSetupFinished: " + i + " " + result.debugMessage);
        if (i == 0) {
            // A successful setup resets the backoff, so the next disconnect waits one second again
            // instead of continuing from the last doubled value.
            reconnectDelay = 1000L;
            billingConnected = true;
            Log.d("DonateActivity", "queryProductDetails()");
            // Skips the product queries when the activity is already finishing, but queryPurchases
            // below still runs either way.
            if (!isFinishing())
            {
                BillingClient client = billingClient;
                // Each query is set up on one ProductQuery and passed as a new ProductQuery built
                // from it; both name this activity as listener, so onProductDetailsResponse runs
                // once for the in-app list and once for the subscription list.
                ProductQuery query = new ProductQuery();
                query.setProductList(inappProducts);
                client.queryProductDetails(new ProductQuery(query), this);
                BillingClient client2 = billingClient;
                ProductQuery query2 = new ProductQuery();
                query2.setProductList(subsProducts);
                client2.queryProductDetails(new ProductQuery(query2), this);
            }
            // Sent right after the detail queries without waiting for their replies, so owned
            // purchases can be processed before any product details have arrived.
            queryPurchases();
        }
        else {
            // On failure the response code goes to ErrorRunnable, and DonateTask runs with false,
            // which is the same task the details callback runs when it finishes.
            billingConnected = false;
            int responseCode = result.responseCode;
            runOnMainThread(new ErrorRunnable(responseCode, 2, this));
            runOnMainThread(new DonateTask(this, false));
        }
    }

    @Override
    public final void onBillingServiceDisconnected()
    {
        Log.d("DonateActivity", "onBillingServiceDisconnected()");
        billingConnected = false;
        // Connects again after reconnectDelay, which doubles with every try up to 15 minutes.
        MAIN_HANDLER.postDelayed(new ActivityTask(this, 1), reconnectDelay);
        // The current delay is used for the post before it is doubled, so the first reconnect
        // waits 1000 ms. With no successful setup in between, the waits go 2000, 4000 and so on up
        // to 512000 ms on the tenth disconnect; the next doubled value would be 1024000, which min
        // cuts to 900000, and that value holds until a setup succeeds.
        reconnectDelay = Math.min(reconnectDelay * 2, 900000L);
    }

    /**
     * Called once per product query. Response codes are only logged, and just code 0 with a
     * non-empty list updates the buttons and productDetailsList.
     */
    @Override
    public final void onProductDetailsResponse(BillingResult result, ArrayList details)
    {
        Log.d("DonateActivity", "onProductDetailsResponse()");

        int responseCode = result.responseCode;
        String message = result.debugMessage;
        Log.d("DonateActivity", "onProductDetailsResponse: " + responseCode + " " + message);

        // Every error code here is only logged, and control always falls through to the DonateTask
        // at the end, so the screen is updated even when no prices arrive.
        switch (responseCode) {
            case -1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                Log.d("DonateActivity", "onProductDetailsResponse: " + responseCode + " " + message);
                break;
            case 0:
                // An OK response with no products is still treated as an error: ErrorRunnable
                // receives the response code, which is 0 on this path.
                if (details.isEmpty()) {
                    Log.d("DonateActivity", "onProductDetailsResponse: Found empty ProductDetails. Check to see if the product you requested are correctly published in the Google Play Console.");
                    int responseCode2 = result.responseCode;
                    runOnMainThread(new ErrorRunnable(responseCode2, 2, this));
                }
                else {
                    Iterator iterator = details.iterator();
                    while (iterator.hasNext()) {
                        ProductDetails details2 = (ProductDetails)iterator.next();
                        String productId = details2.productId;
                        OneTimePurchaseOfferDetails offerDetails = details2.getOneTimeOffer();
                        Log.d("DonateActivity", "Processing product id : " + productId);
                        // Products without a one-time offer get no price label and are never
                        // stored, so onClick cannot find them.
                        if (offerDetails == null) {
                            continue;
                        }

                        String price = offerDetails.formattedPrice;
                        // Only donate_1 and donate_2 are matched; each posts its formatted price
                        // with its button through SetTextRunnable and appends its details to
                        // productDetailsList. The list is only ever appended to, so a repeated
                        // successful setup adds a second entry per product, and findProductDetails
                        // returns the earliest one.
                        switch (productId) {
                            case "donate_1":
                                runOnMainThread(new SetTextRunnable(donate1Button, 4 , price));
                                productDetailsList.add(details2);
                                break;
                            case "donate_2":
                                runOnMainThread(new SetTextRunnable(donate2Button, 4 , price));
                                productDetailsList.add(details2);
                                break;
                            default:
                                Log.d("DonateActivity", "Unknown prod id: " + productId);
                                break;
                        }
                    }
                }
                break;

            case 1:
                Log.d("DonateActivity", "onProductDetailsResponse: " + responseCode + " " + message);
                break;
            default:
                Log.d("DonateActivity", "onProductDetailsResponse: " + responseCode + " " + message);

        }

        // Runs once per details response, so a successful setup triggers it twice, once per
        // product type.
        runOnMainThread(new DonateTask(this, false));
    }

    /**
     * Receives the outcome of a launched purchase flow or a purchase update; only code 0 with a
     * non-null list leads on to processPurchases.
     */
    @Override
    public final void onPurchasesUpdated(BillingResult result, List purchases)
    {
        Log.d("DonateActivity", "onPurchasesUpdated()");
        int i = result.responseCode;
        // Codes 1, 5 and 7 each get their own log message and any other non-zero code is logged
        // generically; all of them then fall through to clear billingBusy.
        if (i != 0) {
            if (i != 1) {
                if (i != 5) {
                    if (i != 7) {
                        Log.d("DonateActivity", "BillingResult [" + result.responseCode + "]: " + result.debugMessage);
                    }
                    else {
                        Log.d("DonateActivity", "onPurchasesUpdated: The user already owns this item");
                    }
                }
                else {
                    Log.d("DonateActivity", "onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.");
                }
            }
            else {
                Log.d("DonateActivity", "onPurchasesUpdated: User canceled the purchase");
            }
        }
        else if (purchases != null) {
            processPurchases(purchases);
            return;
        }
        else {
            Log.d("DonateActivity", "Null Purchase List Returned from OK response!");
        }
        // Clearing the flag lets onResume query purchases again on the next resume.
        billingBusy = false;
    }

    // Process bought items
    public final void processPurchases(List purchases)
    {

        Log.d("DonateActivity", "processPurchases()");
        // A null list is only logged, and an empty list simply iterates nothing.
        if (purchases != null) {
            Iterator purchaseIterator = purchases.iterator();
            while (purchaseIterator.hasNext()) {
                Purchase purchase = (Purchase)purchaseIterator.next();
                Iterator productIterator = purchase.a().iterator();
                while (productIterator.hasNext()) {
                    String productId = (String)productIterator.next();
                    // A single id outside both known lists returns from the whole method, so the
                    // remaining purchases in this list are not processed in this call.
                    if (!subsProductIds.contains(productId) && !inappProductIds.contains(productId)) {
                        Log.d("DonateActivity", "Unknown product id " + productId + ". Check to make sure product matches products in the Play developer console.");
                        return;
                    }
                }
                JSONObject json = purchase.c;
                // A missing purchaseState defaults to 1. Any value other than 4 maps to i = 1 and
                // is handled as purchased, and only 4 maps to 2. For example, purchaseState 0
                // gives i = 1 and is verified and consumed, while purchaseState 4 gives i = 2 and
                // only reaches the log in the default branch.
                int purchaseState = json.optInt("purchaseState", 1);
                int i;
                if (purchaseState != 4) {
                    i = 1;
                } else {
                    i = 2;
                }
                switch (i) {
                    case 1:
                        Log.d("DonateActivity", "Purchase state is PURCHASED");
                        Log.d("DonateActivity", "isSignatureValid()");
                        String signedData = purchase.a;
                        String signature = purchase.b;
                        boolean hasData = false;
                        boolean signatureValid;
                        // Verification is attempted only when the signed data, the embedded key
                        // string and the signature are all non-empty; otherwise the purchase
                        // counts as unverified without calling BillingSecurity.
                        if ((!TextUtils.isEmpty(signedData)) && (!TextUtils.isEmpty("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqDFVOwm/PmxeoNzkuamHvSL8j/GhgFbtZRhSp7Lv7u7MIfFVyLjsiTUCOs3ZJ5OoDInb2/H5LpTGfxRZJc9SyJKXEKCQMbEPOasO7BK5C4v0QlHAFbkPv2AlnmVAsfyItl6HrKsI1tB4DGz8DFFZ5jkYy5zstvObBdPkP8SF8XkELiD7/qzT3oJGXFoPoBqDXgVXO2/H6mwKuih4Ilh75WcpPHxA0y6eOgYKeiZKzhMLABzXNk5whA6Xp4Xj/4uF6QQClAulVUtLwj+OA1vhfJlsAXY46XqNehDjgqFZlJ//vUGlf2DoEauspxuF9hWq5yCgzn2+ozyTKzMG93l+nQIDAQAB")) && (!TextUtils.isEmpty(signature))) {
                            hasData = true;
                        }
                        if (hasData) {
                            try {
                                // The key passed to verifySignature comes from
                                // BillingSecurity.getPublicKey, not from the string tested above;
                                // an IOException while building it counts as a failed check.
                                signatureValid = BillingSecurity.verifySignature(BillingSecurity.getPublicKey(), signedData, signature);
                            } catch (IOException e) {
                                Log.d("IABUtil/Security", "Error generating PublicKey from encoded key: " + e.getMessage());
                                signatureValid = false;
                            }
                        } else {
                            Log.d("IABUtil/Security", "Purchase verification failed: missing data.");
                            signatureValid = false;
                        }
                        // Purchases that fail verification are skipped with continue, so they are
                        // neither consumed nor acknowledged, and the loop moves on to the next
                        // purchase.
                        if (!signatureValid) {
                            Log.d("DonateActivity", "Invalid signature on purchase. Check to make sure your public key is correct.");
                            continue;
                        }

                        // Consumable only when no non-consumable item follows a consumable one
                        boolean hasConsumable = false;
                        boolean isConsumable = false;
                        // Worked example with C consumable and N not: [C] ends the loop with true,
                        // [N, C] with true, [C, N] breaks at N with false, and [N] ends with
                        // false.
                        Iterator consumableIterator = purchase.a().iterator();
                        while (true) {
                            if (!consumableIterator.hasNext()) {
                                isConsumable = hasConsumable;
                                break;
                            }
                            String productId = (String)consumableIterator.next();
                            if (consumableProductIds.contains(productId)) {
                                hasConsumable = true;
                            } else if (hasConsumable) {
                                Log.d("DonateActivity", "Purchase cannot contain a mixture of consumableand non-consumable items: " + purchase.a());
                                break;
                            }
                        }

                        if (isConsumable)
                        {
                            Log.d("DonateActivity", "consumePurchase()");
                            // A purchase already in the set is only logged. A new one is added
                            // before the request is sent, so even a callback that fires
                            // synchronously below already sees it in the set.
                            if (consumingPurchases.contains(purchase))
                            {
                                Log.d("DonateActivity", "already consuming");
                            }
                            else
                            {
                                consumingPurchases.add(purchase);
                                BillingClient client = billingClient;
                                // Prefers the token field and falls back to purchaseToken when it
                                // is missing.
                                String token = json.optString("token", json.optString("purchaseToken"));
                                if (token == null) {
                                    throw new IllegalArgumentException("Purchase token must be set");
                                }
                                ConsumeParams params = new ConsumeParams();
                                params.purchaseToken = token;
                                ConsumeCallback callback = new ConsumeCallback(this, 3, purchase);
                                // When the client is not ready, the callback receives
                                // SERVICE_DISCONNECTED at once on this thread. Otherwise the
                                // consume runs on the client's executor with a 30000 ms limit
                                // handled by TimeoutRunnable, and a null future means scheduling
                                // failed, which is reported through futureFailureResult.
                                if (!client.isReady())
                                {
                                    BillingResult billingResult = BillingResults.SERVICE_DISCONNECTED;
                                    client.logError(EventFactory.createError(2, 4, billingResult));
                                    callback.onConsumeResponse(billingResult);
                                }
                                else if (client.executeAsync(new ServiceCallable(client, params, callback, 0), 30000L, new TimeoutRunnable(client, callback, params), client.getCallbackHandler()) == null)
                                {
                                    BillingResult billingResult = client.futureFailureResult();
                                    client.logError(EventFactory.createError(25, 4, billingResult));
                                    callback.onConsumeResponse(billingResult);
                                }
                            }
                            // Consumable purchases skip the acknowledgement block below, whether
                            // or not a consume was actually sent.
                            continue;
                        }

                        // Only a purchase whose acknowledged field is explicitly false is
                        // acknowledged; a missing field defaults to true and leaves the purchase
                        // alone.
                        if (!json.optBoolean("acknowledged", true))
                        {
                            BillingClient client = billingClient;
                            String token = json.optString("token", json.optString("purchaseToken"));
                            if (token == null) {
                                throw new IllegalArgumentException("Purchase token must be set");
                            }
                            ConsumeParams ackParams = new ConsumeParams();
                            ackParams.purchaseToken = token;
                            ValueHandler handler = new ValueHandler(12);
                            // Checks run in order: client ready, non-empty token, v9Supported,
                            // then scheduling. The first failure passes its result to
                            // ValueHandler.handle and skips the rest; an empty token ends up as
                            // INVALID_PURCHASE_TOKEN here.
                            if (!client.isReady())
                            {
                                BillingResult billingResult = BillingResults.SERVICE_DISCONNECTED;
                                client.logError(EventFactory.createError(2, 3, billingResult));
                                ValueHandler.handle(billingResult);
                            }
                            else if (TextUtils.isEmpty(ackParams.purchaseToken))
                            {
                                o_2.e("BillingClient", "Please provide a valid purchase token.");
                                BillingResult billingResult = BillingResults.INVALID_PURCHASE_TOKEN;
                                client.logError(EventFactory.createError(26, 3, billingResult));
                                ValueHandler.handle(billingResult);
                            }
                            else if (!client.v9Supported)
                            {
                                BillingResult billingResult = BillingResults.ACKNOWLEDGE_NOT_SUPPORTED;
                                client.logError(EventFactory.createError(27, 3, billingResult));
                                ValueHandler.handle(billingResult);
                            }
                            else if (client.executeAsync(new ServiceCallable(client, ackParams, handler, 4), 30000L, new ResultRunnable(client, 12, handler), client.getCallbackHandler()) == null)
                            {
                                BillingResult billingResult = client.futureFailureResult();
                                client.logError(EventFactory.createError(25, 3, billingResult));
                                ValueHandler.handle(billingResult);
                            }
                        }
                        break;
                    default:
                        // The default case is reached only with i == 2, so it logs Pending, and
                        // nothing is consumed or acknowledged for such a purchase.
                        Log.d("DonateActivity", "Purchase state is not PURCHASED: ".concat(i == 2 ? "Pending" : "Unspecified"));
                        break;
                }
            }
        }
        else
        {
            Log.d("DonateActivity", "Null purchase list.");
        }
    }


    // Queries the owned in-app purchases
    public final void queryPurchases(){
        // Asks for owned in-app purchases, with the results going to CallbackHandler; every
        // failure branch below calls that handler directly with the error result, so one callback
        // arrives whether or not the query was scheduled.
        Log.d("DonateActivity", "queryPurchases()");

        BillingClient client = billingClient;

        // Query the purchases async
        CallbackHandler callbackHandler = new CallbackHandler(8, this);

        // When the client is not ready, the handler gets SERVICE_DISCONNECTED synchronously
        // instead of waiting for a service reply.
        if (!client.isReady())
        {
            BillingResult billingResult = BillingResults.SERVICE_DISCONNECTED;
            client.logError(EventFactory.createError(2, 9, billingResult));
            c_2 emptyIterator = e_2.b;
            callbackHandler.onPurchasesResponse(billingResult, h.e);

        }
        else if (TextUtils.isEmpty("inapp"))
        {
            o_2.e("BillingClient", "Please provide a valid product type.");
            BillingResult billingResult = BillingResults.INVALID_PRODUCT_TYPE;
            client.logError(EventFactory.createError(50, 9, billingResult));
            c_2 emptyIterator = e_2.b;
            callbackHandler.onPurchasesResponse(billingResult, h.e);
        }

        else if (client.executeAsync(new ServiceCallable(client, "inapp", callbackHandler, 2), 30000L, new ResultRunnable(client, 9, callbackHandler), client.getCallbackHandler()) == null)
        {
            // A null future means the query could not be scheduled, and the failure result is
            // delivered immediately.
            BillingResult billingResult = client.futureFailureResult();
            client.logError(EventFactory.createError(25, 9, billingResult));
            c_2 emptyIterator = e_2.b;
            callbackHandler.onPurchasesResponse(billingResult, h.e);
        }

        // Logged on every path, including those where the handler has already received an error.
        Log.d("DonateActivity", "Refreshing purchases started.");

    }

    @Override
    public void onClick(View v) {

        // Clicks before any product details are stored do nothing. The view id picks donate_1 or
        // donate_2, and any other id, or an id whose details were never stored, ends the method
        // without a launch.
        int id = v.getId();

        if (!productDetailsList.isEmpty()) {

            ProductDetails details;

            if (id == R.id.buttonUpgr2dDonor) {
                details = findProductDetails(productDetailsList, "donate_1");
            } else if (id == R.id.buttonLifeDonor) {
                details = findProductDetails(productDetailsList, "donate_2");
            } else {
                details = null;
            }


            if (details != null){

                Log.d("DonateActivity", "launchBillingFlow()");

                ArrayList arrayList = new ArrayList();

                SkuRequest request = new SkuRequest(1);
                request.productDetails = details;

                // The offer token is taken from the one-time offer when there is one; otherwise
                // request.offerToken is left as SkuRequest(1) set it.
                if (details.getOneTimeOffer() != null) {
                    String s = details.getOneTimeOffer().offerToken;
                    if (s != null) {
                        request.offerToken = s;
                    }
                }

                ProductDetails requestDetails = (ProductDetails) request.productDetails;

                // Details are required, and a product with subscription offers also needs an offer
                // token, or a NullPointerException is thrown.
                if (requestDetails == null) {
                    throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
                } else if (requestDetails.subscriptionOffers != null && (String) request.offerToken == null) {
                    throw new NullPointerException("offerToken is required for constructing ProductDetailsParams for subscriptions.");
                } else {
                    arrayList.add(new ProductDetailsParams(request));

                    // With the single product built here, the type and package-name loops below
                    // always pass; they require all products to share one type, with
                    // play_pass_subs exempt, and one package name.
                    ArrayList<ProductDetailsParams> paramsList = new ArrayList<>(arrayList);

                    boolean hasProducts = !paramsList.isEmpty();
                    if (!hasProducts) {
                        throw new IllegalArgumentException("Details of the products must be provided.");
                    }

                    ProductDetailsParams firstParams = paramsList.get(0);

                    for (int index = 0; index < paramsList.size(); ++index) {

                        ProductDetailsParams params = paramsList.get(index);
                        if (params == null) {
                            throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
                        }

                        if (index != 0) {

                            ProductDetails paramsDetails = params.productDetails;
                            String firstType = firstParams.productDetails.productType;

                            if (!paramsDetails.productType.equals(firstType) && !paramsDetails.productType.equals("play_pass_subs")) {
                                throw new IllegalArgumentException("All products should have same ProductType.");
                            }
                        }
                    }

                    String packageName = firstParams.productDetails.json.optString("packageName");
                    for (ProductDetailsParams params : paramsList) {

                        if (!firstParams.productDetails.productType.equals("play_pass_subs")
                                    && !params.productDetails.productType.equals("play_pass_subs")
                                    && !packageName.equals(params.productDetails.json.optString("packageName"))
                        ) {
                            throw new IllegalArgumentException("All products must have the same package name.");
                        }
                    }

                    BillingFlowParams flowParams = new BillingFlowParams();
                    // hasPackageName is true when the first product's json has a non-empty
                    // packageName, and it counts as an extra parameter in the capability check
                    // further down.
                    flowParams.hasPackageName = hasProducts
                            && !paramsList.get(0).productDetails.json.optString("packageName").isEmpty();
                    flowParams.accountId = null;
                    flowParams.profileId = null;

                    boolean oldTokenEmpty = TextUtils.isEmpty(null);
                    boolean oldIdEmpty = TextUtils.isEmpty(null);

                    boolean hasOldPurchase = true;
                    if (oldTokenEmpty && oldIdEmpty) {
                        hasOldPurchase = false;
                    }

                    boolean hasExternalId = !TextUtils.isEmpty(null);

                    if (hasOldPurchase && hasExternalId) {
                        throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                    }

                    SubscriptionUpdateParams updateParams = new SubscriptionUpdateParams();
                    updateParams.oldPurchaseToken = null;
                    updateParams.prorationMode = 0;
                    updateParams.externalTransactionId = null;
                    flowParams.updateParams = updateParams;
                    flowParams.skuDetailsList = new ArrayList();
                    flowParams.offerPersonalized = false;

                    flowParams.productParamsList = e_2.l(paramsList);

                    BillingResult billingResult;

                    BillingClient client = billingClient;
                    // Labelled block: every failure path sets billingResult and breaks out, so the
                    // single check after the block decides whether billingBusy is set.
                    launch: {
                        // Without a connection holder, or with no listener on it, the launch is
                        // refused with LISTENER_NOT_SET, which is logged but not passed to
                        // reportLaunchResult.
                        if (client.connectionHolder != null && (ProductDetailsResponseListener)client.connectionHolder.listener != null) {

                            if (!client.isReady())
                            {
                                billingResult = BillingResults.SERVICE_DISCONNECTED;
                                client.logError(EventFactory.createError(2, 2, billingResult));
                                client.reportLaunchResult(billingResult);
                            }
                            else
                            {
                                ArrayList skuDetailsParamsList = new ArrayList();
                                skuDetailsParamsList.addAll(flowParams.skuDetailsList);
                                e_2 productDetailsParamsList = flowParams.productParamsList;

                                Iterator skuIterator = skuDetailsParamsList.iterator();
                                DbUtils.check(skuIterator.hasNext() ? skuIterator.next() : null);

                                Iterator productIterator = productDetailsParamsList.iterator();
                                // Only the first product supplies the productId and productType
                                // for the buy request; the full list still goes into the bundle
                                // below.
                                ProductDetailsParams productDetailsParams = (ProductDetailsParams)(productIterator.hasNext() ? productIterator.next() : null);

                                String productId = productDetailsParams.productDetails.productId;
                                String productType = productDetailsParams.productDetails.productType;
                                // Capability checks run in a fixed order: subscriptions, extra
                                // params, multi-item, then product details. Each failure logs an
                                // event, reports the result and leaves billingResult non-OK.
                                if (productType.equals("subs") && !client.subscriptionsSupported)
                                {
                                    o_2.e("BillingClient", "Current client doesn't support subscriptions.");
                                    billingResult = BillingResults.SUBSCRIPTIONS_NOT_SUPPORTED;
                                    client.logError(EventFactory.createError(9, 2, billingResult));
                                    client.reportLaunchResult(billingResult);
                                }
                                else {
                                    SubscriptionUpdateParams subscriptionUpdateParams = flowParams.updateParams;

                                    // hasPackageName alone is enough to require
                                    // extraParamsSupported, so a product whose json carries a
                                    // packageName fails here on a client without extra-param
                                    // support.
                                    if ((flowParams.accountId != null || flowParams.profileId != null || (String)subscriptionUpdateParams.externalTransactionId != null || subscriptionUpdateParams.prorationMode != 0 || flowParams.hasPackageName || flowParams.offerPersonalized) && !client.extraParamsSupported)
                                    {
                                        o_2.e("BillingClient", "Current client doesn't support extra params for buy intent.");
                                        billingResult = BillingResults.EXTRA_PARAMS_NOT_SUPPORTED;
                                        client.logError(EventFactory.createError(18, 2, billingResult));
                                        client.reportLaunchResult(billingResult);
                                    }
                                    else if (skuDetailsParamsList.size() > 1 && !client.multiItemSupported)
                                    {
                                        o_2.e("BillingClient", "Current client doesn't support multi-item purchases.");
                                        billingResult = BillingResults.MULTI_ITEM_NOT_SUPPORTED;
                                        client.logError(EventFactory.createError(19, 2, billingResult));
                                        client.reportLaunchResult(billingResult);
                                    }
                                    else if (!productDetailsParamsList.isEmpty() && !client.productDetailsSupported)
                                    {
                                        o_2.e("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                                        billingResult = BillingResults.PRODUCT_DETAILS_NOT_SUPPORTED;
                                        client.logError(EventFactory.createError(20, 2, billingResult));
                                        client.reportLaunchResult(billingResult);
                                    }
                                    else {

                                        int i;
                                        Future future;
                                        // With extra params supported, the full bundle request is
                                        // used and i is 78; otherwise a plain ServiceCallable
                                        // carrying product id and type is used and i is 80. i
                                        // becomes the event code logged when the reply bundle is
                                        // null.
                                        if (client.extraParamsSupported)
                                        {
                                            boolean enablePendingPurchases = client.v9Supported;

                                            boolean isAlternativeBillingOnlyAvailable = client.alternativeBillingEnabled;
                                            String libraryVersion = client.libraryVersion;

                                            // Optional keys are written only when their values are
                                            // set, so the bundle carries the library version plus
                                            // whatever flags apply.
                                            Bundle bundle = new Bundle();
                                            bundle.putString("playBillingLibraryVersion", libraryVersion);
                                            int prorationMode = flowParams.updateParams.prorationMode;

                                            if (prorationMode != 0) {
                                                bundle.putInt("prorationMode", prorationMode);
                                            }

                                            if (!TextUtils.isEmpty(flowParams.accountId)) {
                                                bundle.putString("accountId", flowParams.accountId);
                                            }
                                            if (!TextUtils.isEmpty(flowParams.profileId)) {
                                                bundle.putString("obfuscatedProfileId", flowParams.profileId);
                                            }
                                            if (flowParams.offerPersonalized) {
                                                bundle.putBoolean("isOfferPersonalizedByDeveloper", true);
                                            }
                                            if (!TextUtils.isEmpty(null))
                                            {
                                                List list = Arrays.asList(new String[]{null});
                                                bundle.putStringArrayList("skusToReplace", new ArrayList(list));
                                            }
                                            if (!TextUtils.isEmpty((String)flowParams.updateParams.oldPurchaseToken)) {
                                                bundle.putString("oldSkuPurchaseToken", (String)flowParams.updateParams.oldPurchaseToken);
                                            }
                                            if (!TextUtils.isEmpty(null)) {
                                                bundle.putString("oldSkuPurchaseId", null);
                                            }
                                            if (!TextUtils.isEmpty((String)flowParams.updateParams.externalTransactionId)) {
                                                bundle.putString("originalExternalTransactionId", (String)flowParams.updateParams.externalTransactionId);
                                            }
                                            if (!TextUtils.isEmpty(null)) {
                                                bundle.putString("paymentsPurchaseParams", null);
                                            }
                                            // Pending purchases are enabled whenever the client
                                            // reports v9 support, and alternative billing whenever
                                            // it is enabled on the client.
                                            if (enablePendingPurchases) {
                                                bundle.putBoolean("enablePendingPurchases", true);
                                            }
                                            if (isAlternativeBillingOnlyAvailable) {
                                                bundle.putBoolean("enableAlternativeBilling", true);
                                            }

                                            // skuDetailsList was set to a new empty list above, so
                                            // for launches from this activity the product-details
                                            // branch below builds the bundle.
                                            if (!skuDetailsParamsList.isEmpty())
                                            {
                                                ArrayList<String> skuDetailsTokensList = new ArrayList<>();
                                                ArrayList<String> skuDetailsOfferIdTokensList = new ArrayList<>();
                                                ArrayList<String> skuDetailsDocidList = new ArrayList<>();
                                                ArrayList<String> additionalSkusList = new ArrayList<>();
                                                ArrayList<String> additionalSkuTypesList = new ArrayList<>();

                                                Iterator skuDetailsIterator = skuDetailsParamsList.iterator();
                                                if (skuDetailsIterator.hasNext())
                                                {
                                                    DbUtils.check(skuDetailsIterator.next());
                                                    throw null;
                                                }

                                                if (!skuDetailsTokensList.isEmpty()) {
                                                    bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokensList);
                                                }

                                                if (skuDetailsParamsList.size() > 1)
                                                {
                                                    int k = skuDetailsParamsList.size() - 1;
                                                    ArrayList<String> additionalSkus = new ArrayList<>(k);
                                                    int n = skuDetailsParamsList.size();
                                                    ArrayList<String> additionalSkuTypes = new ArrayList<>(n - 1);
                                                    int skuCount = skuDetailsParamsList.size();
                                                    int index = 1;
                                                    if (index < skuCount)
                                                    {
                                                        DbUtils.check(skuDetailsParamsList.get(index));
                                                        throw null;
                                                    }

                                                    bundle.putStringArrayList("additionalSkus", additionalSkus);
                                                    bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                                }
                                            }
                                            else
                                            {
                                                int m = productDetailsParamsList.size() - 1;
                                                ArrayList<String> additionalSkus = new ArrayList<>(m);
                                                int n = productDetailsParamsList.size() - 1;
                                                ArrayList<String> additionalSkuTypes = new ArrayList<>(n);
                                                ArrayList<String> detailsTokens = new ArrayList<>();
                                                ArrayList<String> offerTokens = new ArrayList<>();
                                                ArrayList<String> docIds = new ArrayList<>();

                                                // For each product: its details token if non-empty,
                                                // its offer token always (even when null), its doc
                                                // id if non-empty, and, from the second product on,
                                                // its id and type as additional SKUs. With the one
                                                // product used here, offerTokens holds one entry and
                                                // additionalSkus stays empty, so the additionalSkus
                                                // keys are not written.
                                                for (int index = 0; index < productDetailsParamsList.size(); ++index)
                                                {
                                                    ProductDetailsParams paramsItem = (ProductDetailsParams)productDetailsParamsList.get(index);
                                                    ProductDetails itemDetails = paramsItem.productDetails;

                                                    if (!itemDetails.detailsToken.isEmpty()) {
                                                        detailsTokens.add(itemDetails.detailsToken);
                                                    }

                                                    offerTokens.add(paramsItem.offerToken);
                                                    if (!TextUtils.isEmpty(itemDetails.serializedDocId)) {
                                                        docIds.add(itemDetails.serializedDocId);
                                                    }

                                                    if (index > 0)
                                                    {
                                                        additionalSkus.add(((ProductDetailsParams)productDetailsParamsList.get(index)).productDetails.productId);
                                                        additionalSkuTypes.add(((ProductDetailsParams)productDetailsParamsList.get(index)).productDetails.productType);
                                                    }
                                                }

                                                bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerTokens);
                                                if (!detailsTokens.isEmpty()) {
                                                    bundle.putStringArrayList("skuDetailsTokens", detailsTokens);
                                                }
                                                if (!docIds.isEmpty()) {
                                                    bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", docIds);
                                                }
                                                if (!additionalSkus.isEmpty())
                                                {
                                                    bundle.putStringArrayList("additionalSkus", additionalSkus);
                                                    bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                                }
                                            }

                                            // SKU_OFFER_ID_TOKEN_LIST is written whenever the
                                            // product-details branch ran, so such a launch also
                                            // needs offerTokenSupported or it stops with
                                            // OFFER_TOKEN_NOT_SUPPORTED.
                                            if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST"))
                                            {
                                                if (!client.offerTokenSupported)
                                                {
                                                    billingResult = BillingResults.OFFER_TOKEN_NOT_SUPPORTED;
                                                    client.logError(EventFactory.createError(21, 2, billingResult));
                                                    client.reportLaunchResult(billingResult);
                                                    break launch;
                                                }
                                            }

                                            boolean hasSkuPackage;
                                            // hasSkuPackage feeds the API version choice below.
                                            if (!TextUtils.isEmpty(productDetailsParams.productDetails.json.optString("packageName")))
                                            {
                                                bundle.putString("skuPackageName", productDetailsParams.productDetails.json.optString("packageName"));
                                                hasSkuPackage = true;
                                            }
                                            else
                                            {
                                                hasSkuPackage = false;
                                            }

                                            if (!TextUtils.isEmpty(null)) {
                                                bundle.putString("accountName", null);
                                            }

                                            // Reads this activity's own launch intent. A
                                            // PROXY_PACKAGE extra adds that package name and its
                                            // versionName, or the text package not found when
                                            // PackageManager does not know the package.
                                            Intent activityIntent = getIntent();
                                            if (activityIntent == null)
                                            {
                                                o_2.e("BillingClient", "Activity's intent is null.");
                                            }
                                            else if (!TextUtils.isEmpty(activityIntent.getStringExtra("PROXY_PACKAGE")))
                                            {
                                                String proxyPackage = activityIntent.getStringExtra("PROXY_PACKAGE");
                                                bundle.putString("proxyPackage", proxyPackage);
                                                try
                                                {

                                                    PackageInfo packageInfo = client.context.getPackageManager().getPackageInfo(proxyPackage, 0);
                                                    bundle.putString("proxyPackageVersion", packageInfo.versionName);
                                                }
                                                catch (PackageManager.NameNotFoundException e)
                                                {
                                                    bundle.putString("proxyPackageVersion", "package not found");
                                                }
                                            }

                                            int apiVersion;
                                            // The highest supported version wins: 17 for product
                                            // details, 15 with a package name, then 9, else 6.
                                            // Reaching this point with a non-empty product list
                                            // already required productDetailsSupported, so a
                                            // launch from this screen uses 17.
                                            if ((client.productDetailsSupported) && (!productDetailsParamsList.isEmpty()))
                                            {
                                                apiVersion = 17;
                                            }
                                            else if ((client.v15Supported) && (hasSkuPackage))
                                            {
                                                apiVersion = 15;
                                            }
                                            else if (client.v9Supported)
                                            {
                                                apiVersion = 9;
                                            }
                                            else
                                            {
                                                apiVersion = 6;
                                            }

                                            // The buy request runs on the client's executor with a
                                            // 5000 ms limit and no timeout runnable; the reply is
                                            // awaited below with the same limit.
                                            future = client.executeAsync(new BuyIntentCallable(client, apiVersion, productId, productType, flowParams, bundle), 5000L, null, client.launchHandler);
                                            i = 78;
                                        }
                                        else
                                        {
                                            future = client.executeAsync(new ServiceCallable(client, productId, productType, 3), 5000L, null, client.launchHandler);
                                            i = 80;
                                        }

                                        try
                                        {

                                            if (future == null)
                                            {
                                                billingResult = BillingResults.SERVICE_DISCONNECTED;
                                                client.logError(EventFactory.createError(25, 2, billingResult));
                                                client.reportLaunchResult(billingResult);
                                                break launch;
                                            }

                                            // Waits up to 5000 ms; a timeout or cancellation goes
                                            // to the TIMEOUT branch, and any other exception goes
                                            // to SERVICE_DISCONNECTED.
                                            Bundle bundle = (Bundle)future.get(5000L, TimeUnit.MILLISECONDS);
                                            int responseCode = o_2.a("BillingClient", bundle);
                                            String debugMessage = o_2.c("BillingClient", bundle);
                                            // A non-zero code in the reply aborts with a result
                                            // carrying that code and message; the logged event
                                            // code is 23 when a bundle came back and 78 or 80
                                            // otherwise.
                                            if (responseCode != 0) {

                                                o_2.e("BillingClient", "Unable to buy item, Error response code: " + responseCode);

                                                billingResult = BillingResults.create(debugMessage, responseCode);
                                                client.logError(EventFactory.createError(bundle != null ? 23 : i, 2, billingResult));
                                                client.reportLaunchResult(billingResult);
                                                break launch;
                                            }

                                            // On success, the PendingIntent stored under
                                            // BUY_INTENT is handed to ProxyBillingActivity, which
                                            // is started from this activity; the purchase outcome
                                            // is not read here.
                                            Intent intent = new Intent(this, ProxyBillingActivity.class);
                                            intent.putExtra("BUY_INTENT", (PendingIntent)bundle.getParcelable("BUY_INTENT"));
                                            startActivity(intent);
                                        }
                                        catch (TimeoutException | CancellationException e)
                                        {
                                            o_2.f("BillingClient", "Time out while launching billing flow. Try to reconnect", e);
                                            billingResult = BillingResults.TIMEOUT;
                                            client.logError(EventFactory.createError(4, 2, billingResult));
                                            client.reportLaunchResult(billingResult);
                                            break launch;
                                        }
                                        catch (Exception e)
                                        {
                                            o_2.f("BillingClient", "Exception while launching billing flow. Try to reconnect", e);
                                            billingResult = BillingResults.SERVICE_DISCONNECTED;
                                            client.logError(EventFactory.createError(5, 2, billingResult));
                                            client.reportLaunchResult(billingResult);
                                            break launch;
                                        }
                                        // Reached only after the intent was started, which makes
                                        // the check after the block mark the activity busy.
                                        billingResult = BillingResults.OK;

                                    }
                                }

                            }
                        }
                        else
                        {
                            billingResult = BillingResults.LISTENER_NOT_SET;
                            client.logError(EventFactory.createError(12, 2, billingResult));
                        }
                    }
                    // billingBusy is set only after a successful launch, and onResume skips
                    // queryPurchases until onPurchasesUpdated clears the flag on one of its
                    // non-processing paths.
                    if (billingResult.responseCode == 0)
                    {
                        billingBusy = true;
                    }
                    else
                    {
                        Log.d("DonateActivity", "Billing failed: + " + billingResult.debugMessage);
                    }
                }
            }
        }
    }


    @Override
    public final void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_donate);
        // Keeps the activity open when the user touches outside its window.
        setFinishOnTouchOutside(false);
        this.titleView = ((TextView)findViewById(R.id.textViewTitle));
        this.warningView = ((TextView)findViewById(R.id.textViewWarning));
        this.donate1Button = ((Button)findViewById(R.id.buttonUpgr2dDonor));
        this.donate1Button.setOnClickListener(this);

        this.donate2Button = ((Button)findViewById(R.id.buttonLifeDonor));
        this.donate2Button.setOnClickListener(this);

        this.progressBar = ((ProgressBar)findViewById(R.id.progress_bar));
        // Settings are loaded before A_2.theme is read on the next lines, which pick the
        // background and button tint.
        A_2.loadSettings();
        findViewById(R.id.layout_text).setBackgroundResource(CompatUtils.getThemeBackgroundRes(A_2.theme));
        int i = CompatUtils.getThemeColor(A_2.theme);
        // A theme colour of 0 leaves the button backgrounds untinted; any other value is
        // multiplied into both.
        if (i != 0)
        {
            this.donate1Button.getBackground().setColorFilter(i, PorterDuff.Mode.MULTIPLY);
            this.donate2Button.getBackground().setColorFilter(i, PorterDuff.Mode.MULTIPLY);
        }
        runOnMainThread(new ActivityTask(this, 0));
        // The product lists and id sets are built before the client is created and connected,
        // because the setup and purchase callbacks read them.
        this.inappProducts = BillingSecurity.buildProductList("inapp");
        this.inappProductIds = Arrays.asList(BillingSecurity.productIds);
        this.subsProducts = BillingSecurity.buildProductList("subs");
        this.subsProductIds = Arrays.asList(BillingSecurity.noProductIds);
        this.consumableProductIds = new HashSet();
        this.consumableProductIds.addAll(Arrays.asList(BillingSecurity.productIds));
        ListenerRegistry listenerRegistry = new ListenerRegistry(15);
        this.billingClient = new BillingClient(listenerRegistry, this, this);
        runOnMainThread(new DonateTask(this, true));
        // The connection starts last, after every field the callbacks use has been set;
        // onBillingSetupFinished or onBillingServiceDisconnected then drives the rest.
        billingClient.startConnection(this);
        this.billingBusy = false;
    }

    @Override
    public final void onDestroy()
    {
        Log.d("DonateActivity", "Destroying helper.");
        // Teardown runs only for a client that exists and is ready; a client that is not ready is
        // left as it is, and billingClient keeps its reference.
        if ((this.billingClient != null) && (billingClient.isReady()))
        {
            BillingClient client = billingClient;
            client.logEvent(EventFactory.createEvent(12));
            try
            {
                // Unregisters both broadcast receivers with the holder's context before the
                // service is unbound.
                if (client.connectionHolder != null)
                {
                    ConnectionHolder connectionHolder = client.connectionHolder;
                    BroadcastReceiverHolder receiver = (BroadcastReceiverHolder)connectionHolder.primaryReceiver;
                    Context context = (Context)connectionHolder.context;
                    receiver.unregister(context);
                    ((BroadcastReceiverHolder)connectionHolder.secondaryReceiver).unregister(context);
                }
                if (client.serviceConnection != null)
                {
                    ServiceConnectionWrapper serviceConnection = client.serviceConnection;
                    Object lock = serviceConnection.lock;
                    // The listener is cleared and the disconnected flag set together under the
                    // wrapper's own lock.
                    synchronized (lock)
                    {
                        serviceConnection.listener = null;
                        serviceConnection.disconnected = true;
                    }
                }
                // Unbinds only when both a connection and a bound service exist; service is
                // cleared either way on the next step.
                if ((client.serviceConnection != null) && (client.service != null))
                {
                    o_2.d("BillingClient", "Unbinding from service.");
                    client.context.unbindService(client.serviceConnection);
                    client.serviceConnection = null;
                }
                client.service = null;
                ExecutorService executor = client.executor;
                if (executor != null)
                {
                    // shutdownNow interrupts running tasks and drops queued ones, such as a
                    // pending consume or query, and the executor reference is then cleared.
                    executor.shutdownNow();
                    client.executor = null;
                }
            }
            catch (Exception e)
            {
                o_2.f("BillingClient", "There was an exception while ending connection!", e);
            }
            finally
            {
                // The finally block sets connectionState to 3 even when an exception interrupted
                // the teardown above.
                client.connectionState = 3;
            }
            // Clearing the field means a later call finds billingClient null and skips the
            // teardown.
            this.billingClient = null;
        }
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem paramMenuItem)
    {
        // Only android.R.id.home is handled here. It navigates up and consumes the event, and every
        // other item goes to the superclass.
        if (paramMenuItem.getItemId() == android.R.id.home)
        {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(paramMenuItem);
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        Log.d("DonateActivity", "resume()");
        // Purchases are refreshed on resume only while the connection is up and no launched
        // purchase flow is marked busy.
        if ((this.billingConnected) && (!this.billingBusy)) {
            queryPurchases();
        }
    }
}
