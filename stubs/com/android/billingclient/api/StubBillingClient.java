// Stand-in for the Play Billing client (billing service, not available here): answers as for an
// unpaid user. startConnection reports OK (posted to the main looper); its catalogue holds one product,
// face_effect_pro_monthly; no purchases unless a test sets some; a launched flow ends USER_CANCELED.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;

public class StubBillingClient extends BillingClient {
    /** Test hook: the response code that startConnection reports (OK unless a test changes it). */
    public static int setupResponseCodeForTests = BillingResponseCode.OK;
    /** Test hook: number of startConnection calls in this process. */
    public static int startConnectionCount;
    private static List<Purchase> purchases = new ArrayList<>();
    /** Test hooks: what isFeatureSupported(SUBSCRIPTIONS) and launchBillingFlow report (OK unless set). */
    public static int subsSupportCodeForTests = BillingResponseCode.OK;
    public static int launchFlowCodeForTests = BillingResponseCode.OK;

    /** Test hook: the subscription purchases that queryPurchasesAsync(SUBS) returns from now on. */
    public static void setPurchasesForTests(List<Purchase> list) { purchases = new ArrayList<>(list); }

    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    StubBillingClient(PurchasesUpdatedListener listener) { this.listener = listener; }

    @Override
    public boolean isReady() { return ready; }

    @Override
    public void startConnection(BillingClientStateListener stateListener) {
        startConnectionCount++;
        int code = setupResponseCodeForTests;
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = code == BillingResponseCode.OK;
            stateListener.onBillingSetupFinished(result(code));
        });
    }

    @Override
    public void endConnection() { ready = false; }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        return result(FeatureType.SUBSCRIPTIONS.equals(feature)
                ? subsSupportCodeForTests : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return result(BillingResponseCode.SERVICE_DISCONNECTED);
        if (launchFlowCodeForTests != BillingResponseCode.OK) return result(launchFlowCodeForTests);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        });
        return result(BillingResponseCode.OK);
    }

    static BillingResult result(int code) { return BillingResult.newBuilder().setResponseCode(code).build(); }

    static List<SkuDetails> skuDetails(SkuDetailsParams params) throws JSONException {
        SkuDetails pro = new SkuDetails("{\"productId\":\"face_effect_pro_monthly\",\"type\":\"subs\","
                + "\"price\":\"$4.99\",\"subscriptionPeriod\":\"P1M\"}");
        List<SkuDetails> found = new ArrayList<>();
        if (pro.getType().equals(params.getSkuType()) && params.getSkusList().contains(pro.getSku())) found.add(pro);
        return found;
    }

    static List<Purchase> purchases() { return new ArrayList<>(purchases); }

    static void acknowledge(String purchaseToken) {
        for (Purchase p : purchases) if (p.getPurchaseToken().equals(purchaseToken)) p.acknowledged = true;
    }
}
