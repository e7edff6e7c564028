// Stand-in for Play Billing (billing service, not available here): a product's details, read from its
// JSON (productId, type, price, subscriptionPeriod).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException { json = new JSONObject(jsonSkuDetails); }

    public String getSku() { return json.optString("productId"); }
    public String getType() { return json.optString("type"); }
    public String getPrice() { return json.optString("price"); }
    public String getSubscriptionPeriod() { return json.optString("subscriptionPeriod"); }
}
