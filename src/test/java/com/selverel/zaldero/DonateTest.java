/*
 * Drives the donation screen from the main screen's drawer against the billing client's test
 * hooks. Setting BillingClient.testProducts decides whether the screen sees two priced products or
 * falls back to its unavailable state; an @After step clears it again. The billing answers arrive
 * as posted main-looper work, so each test idles the looper before checking labels, visibility,
 * log lines or started activities. Purchases are passed straight to onPurchasesUpdated so that the
 * signature check can be tested with signatures made in the test.
 */
package com.selverel.zaldero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import androidx.appcompat.view.menu.ActionMenuItem;

import com.android.billingclient.api.Purchase;
import com.selverel.zaldero.activities.DonateActivity;
import com.selverel.zaldero.activities.MainActivity;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import app.billing.BillingSecurity;
import billing.BillingClient;
import billing.BillingResults;
import billing.ProductDetails;

@RunWith(RobolectricTestRunner.class)
public class DonateTest extends AppTestBase {

    // Robolectric does not model Activity.navigateUpTo (the system's part of Up): keep its intent.
    @Implements(Activity.class)
    public static class UpShadow extends ShadowActivity {
        static Intent upIntent;

        @Implementation
        protected boolean navigateUpTo(Intent intent) {
            upIntent = intent;
            return true;
        }
    }

    @After
    public void noTestProducts() {
        BillingClient.testProducts = null;
    }

    /**
     * These are two in-app products whose price strings the buttons are expected to show in place
     * of their default labels.
     */
    static void offerTwoProducts() {
        BillingClient.testProducts = new ArrayList<>(Arrays.asList(
                new ProductDetails("donate_1", "inapp", "1,00 €"), new ProductDetails("donate_2", "inapp", "5,00 €")));
    }

    // Main screen, drawer item "donate", then the screen it starts, with billing's answers delivered.
    static DonateActivity openDonate() {
        MainActivity main = launchMain().get();
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.m_donate));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DonateActivity.class.getName(), intent.getComponent().getClassName());
        DonateActivity donate = Robolectric.buildActivity(DonateActivity.class, intent).setup().get();
        // Billing's connection and product answers are queued on the main looper. Only after this
        // idle call are the buttons, progress bar and warning in their final state.
        shadowOf(Looper.getMainLooper()).idle();
        return donate;
    }

    /**
     * Reports whether any log line under the tag "DonateActivity" contains the text. The tests use
     * it to see whether a billing flow was started and how it ended.
     */
    static boolean logged(String text) {
        return ShadowLog.getLogsForTag("DonateActivity").stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    @Config(shadows = UpShadow.class)
    public void donateScreenShowsBillingUnavailableAndUpReturns() {
        DonateActivity donate = openDonate();

        assertEquals(donate.getString(R.string.donate_title), donate.titleView.getText().toString());
        assertEquals(donate.getString(R.string.donate_small), donate.donate1Button.getText().toString());
        assertEquals(donate.getString(R.string.donate_large), donate.donate2Button.getText().toString());
        assertEquals(View.GONE, donate.progressBar.getVisibility());
        assertEquals(View.VISIBLE, donate.warningView.getVisibility());
        // With no test products, the warning shows the billing error text formatted with 3, and
        // the buttons keep their default labels.
        assertEquals(donate.getString(R.string.billing_error, 3), donate.warningView.getText().toString());

        donate.donate1Button.performClick();
        donate.donate2Button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking either button while billing is unavailable neither logs a billing flow nor
        // starts an activity.
        assertFalse(logged("launchBillingFlow()"));
        assertNull(shadowOf(donate).getNextStartedActivity());

        // The id android.R.id.home stands in for the toolbar's Up button. The shadow captures the
        // intent passed to navigateUpTo, which is expected to name MainActivity.
        assertTrue(donate.onOptionsItemSelected(new ActionMenuItem(donate, 0, android.R.id.home, 0, 0, null)));
        assertEquals(MainActivity.class.getName(), UpShadow.upIntent.getComponent().getClassName());
    }

    @Test
    public void productsShowTheirPricesAndAPurchaseEndsNotBought() {
        offerTwoProducts();
        DonateActivity donate = openDonate();

        assertEquals("1,00 €", donate.donate1Button.getText().toString());
        assertEquals("5,00 €", donate.donate2Button.getText().toString());
        assertEquals(View.GONE, donate.progressBar.getVisibility());

        donate.donate2Button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both log lines appear, so the test billing client answers the launched flow with a
        // cancellation. Afterwards billingBusy is cleared again.
        assertTrue(logged("launchBillingFlow()"));
        assertTrue(logged("User canceled the purchase"));
        assertFalse(donate.billingBusy);
        assertNull(shadowOf(donate).getNextStartedActivity());
    }

    @Test
    public void onlyAGooglePlaySignaturePassesThePurchaseCheck() throws Exception {
        offerTwoProducts();
        DonateActivity donate = openDonate();
        String data = "{\"productId\":\"donate_1\",\"purchaseToken\":\"t\",\"purchaseState\":1}";
        // The key pair is generated fresh, so the signature made with it is valid for `other`. The
        // next assertion proves that it is well formed.
        KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(other.getPrivate());
        signer.update(data.getBytes());
        String otherSignature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        assertTrue(BillingSecurity.verifySignature(other.getPublic(), data, otherSignature));

        // The three purchases carry the same data with a short junk signature, an empty one, and
        // the one from `other`. All three are expected to be rejected and logged, and none is
        // queued for consuming.
        donate.onPurchasesUpdated(BillingResults.OK, Arrays.asList(
                new Purchase(data, "AAAA"), new Purchase(data, ""), new Purchase(data, otherSignature)));

        assertTrue(logged("Invalid signature on purchase"));
        assertTrue(donate.consumingPurchases.isEmpty());
    }

    @Test
    public void aLostConnectionIsRetriedAfterADelay() {
        DonateActivity donate = openDonate();
        // Products are offered only after the screen first connected with none. Any prices that
        // appear later must therefore come from the reconnection.
        offerTwoProducts();

        donate.onBillingServiceDisconnected();
        // At 999 ms the small button still shows its default label. One more millisecond, 1000 ms
        // in all, lets the delayed reconnection run and the prices load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(donate.getString(R.string.donate_small), donate.donate1Button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));

        assertTrue(donate.billingConnected);
        assertEquals("1,00 €", donate.donate1Button.getText().toString());
        assertEquals(View.GONE, donate.progressBar.getVisibility());
    }
}
