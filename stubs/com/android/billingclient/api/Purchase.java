// Stand-in for Play Billing (billing service, not available here): a purchase, read from its JSON:
// productId, purchaseState (a Purchase.PurchaseState value; PURCHASED if absent), acknowledged,
// purchaseToken.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject json;
    /**
     * The field can change so StubBillingClient.acknowledge can mark it; a real Purchase keeps the
     * value parsed from its JSON.
     */
    boolean acknowledged;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        originalJson = jsonPurchaseInfo;
        this.signature = signature;
        json = new JSONObject(jsonPurchaseInfo);
        acknowledged = json.optBoolean("acknowledged");
    }

    public int getPurchaseState() { return json.optInt("purchaseState", PurchaseState.PURCHASED); }
    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }
    public boolean isAcknowledged() { return acknowledged; }
    public String getPurchaseToken() { return json.optString("purchaseToken"); }

    public List<String> getSkus() {
        List<String> skus = new ArrayList<>();
        skus.add(json.optString("productId"));
        return skus;
    }
}
