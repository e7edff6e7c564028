/*
 * Wraps a Play Billing client so callers can connect, query product details, open a purchase
 * screen and receive the purchases that pass its checks. connect starts the connection. Failed
 * setups and disconnects go through reconnect, which shares one retry counter with connect. The
 * isConnecting flag stops the public check methods from starting a second attempt while one is
 * pending. Purchases from the client's update listener and from queryPurchasesAsync both pass
 * through handlePurchases, which runs each one through processPurchase and reports only accepted
 * ones to the BillingListener. Until onConnectionEstablished fires, the query methods return null,
 * a SERVICE_DISCONNECTED result or nothing.
 */
package voiceapp.faceclip.billing

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.querySkuDetails
import com.android.billingclient.api.queryPurchasesAsync
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class BillingHelper(
    context: Context,
    private val listener: BillingListener
) {

    private val billingClient: BillingClient
    /**
     * Counts failed connection attempts across connect calls; only a successful setup resets it to
     * 0.
     */
    private var triesToConnectNumber = 0

    /**
     * True from connect until setup succeeds or retries run out. While it is true, the check
     * methods skip reconnect, so a pending attempt is not doubled.
     */
    private var isConnecting = false

    interface BillingListener {
        fun onConnectionEstablished()
        fun onPurchasesUpdate(purchases: List<Purchase>)
    }

    init {
        Log.d("_billing", "initialising billing client")

        // The purchases listener is a plain callback, so runBlocking bridges it into the
        // suspending handlePurchases; the callback's thread waits until every purchase has been
        // processed and acknowledged.
        billingClient = BillingClient.newBuilder(context)
            .setListener { billingResult, purchases ->
                runBlocking {
                    launch {
                        handlePurchases(billingResult, purchases)
                    }
                }
            }
            .enablePendingPurchases()
            .build()
    }

    fun connect() {
        Log.d("_billing", "connecting to billing service")

        isConnecting = true

        // A non-OK setup result and a later service disconnect both go through reconnect, so the
        // retry limit applies to each of them.
        billingClient.startConnection(object: BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d("_billing", "connection successful")

                    isConnecting = false
                    triesToConnectNumber = 0
                    listener.onConnectionEstablished()
                }
                else {
                    Log.d("_billing", "connection with error; " +
                            "responseCode: ${billingResult.responseCode} ; " +
                            "message: ${billingResult.debugMessage}")

                    reconnect()
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.d("_billing", "billing service disconnected")
                reconnect()
            }
        })
    }

    /**
     * Returns null when the client isn't ready. A ready client returns the list from
     * querySkuDetails, which can also be null when the query fails, so callers can't tell these
     * two null cases apart.
     */
    suspend fun checkConnectionAndRequestSkuDetails(skuType: String, skuList: List<String>): List<SkuDetails>? {
        if (!billingClient.isReady) {
            if (!isConnecting) {
                Log.d("_billing", "billing client isn't ready; trying to reconnect")

                reconnect()
            }
            return null
        }

        val params = SkuDetailsParams.newBuilder()
            .setType(skuType)
            .setSkusList(skuList)
            .build()

        val skuDetailsResult = billingClient.querySkuDetails(params)

        Log.d("_billing", "skuDetailsResult; " +
                "responseCode: ${skuDetailsResult.billingResult.responseCode} ; " +
                "message: ${skuDetailsResult.billingResult.debugMessage}")

        return skuDetailsResult.skuDetailsList
    }

    /**
     * Reports problems as a result instead of throwing: SERVICE_DISCONNECTED when the client is
     * not ready, FEATURE_NOT_SUPPORTED for a subscription where subscriptions are unsupported, and
     * otherwise the launch result. The purchase outcome itself arrives later through the listener
     * set in init.
     */
    fun checkConnectionAndShowPurchaseScreen(activity: Activity, skuDetails: SkuDetails): BillingResult {
        if (!billingClient.isReady) {
            if (!isConnecting) {
                Log.d("_billing", "billing client isn't ready; trying to reconnect")

                reconnect()
            }

            return BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
                .build()
        }

        var billingResult: BillingResult

        if (skuDetails.type == BillingClient.SkuType.SUBS && !isSubscriptionSupported()) {
            billingResult = BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED)
                .build()
        }
        else {
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build()

            billingResult = billingClient.launchBillingFlow(activity, billingFlowParams)
        }

        return billingResult
    }

    /**
     * Reports through listener.onPurchasesUpdate rather than by returning a value; when the client
     * isn't ready, nothing is reported at all.
     */
    suspend fun checkConnectionAndRequestPurchases(skuType: String)  {
        if (!billingClient.isReady) {
            if (!isConnecting) {
                Log.d("_billing", "billing client isn't ready; trying to reconnect")

                reconnect()
            }
            return
        }

        val purchasesResult = billingClient.queryPurchasesAsync(skuType)
        handlePurchases(purchasesResult.billingResult, purchasesResult.purchasesList)
    }

    fun disconnect() {
        billingClient.endConnection()
    }

    /**
     * With a threshold of 3, the counter goes 0→1 (retry), 1→2 (retry), 2→3 (give up). Once past
     * the limit, later reconnect calls never call connect again, so only a success can reset the
     * counter; a direct connect call still gets a single attempt.
     */
    private fun reconnect() {
        triesToConnectNumber++
        if (triesToConnectNumber < TRIES_TO_CONNECT_THRESHOLD) connect()
        else {
            Log.d("_billing", "exceed limit of tries to reconnect")
            isConnecting = false
        }
    }

    /**
     * A non-OK result and a null list are both reported as an empty list, so the listener sees the
     * same thing for an error as for having no purchases. Otherwise it receives only the purchases
     * processPurchase accepted, in their original order.
     */
    private suspend fun handlePurchases(billingResult: BillingResult, purchaseList: List<Purchase>?) {
        Log.d("_billing", "purchase result; " +
                "responseCode: ${billingResult.responseCode} ; " +
                "message: ${billingResult.debugMessage}")

        Log.d("_billing", "purchases to process: $purchaseList")

        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            listener.onPurchasesUpdate(emptyList())
            return
        }

        if (purchaseList == null) {
            listener.onPurchasesUpdate(emptyList())
            return
        }

        val processedPurchaseList = ArrayList<Purchase>()

        for (purchase in purchaseList) {
            val result = processPurchase(purchase)

            if (result) {
                processedPurchaseList.add(purchase)
            }
        }

        listener.onPurchasesUpdate(processedPurchaseList)
    }

    /**
     * Checks run in order: purchased state, verify on the JSON and signature, first sku equal to
     * "face_effect_pro_monthly", then acknowledgement. Pending purchases fail the first check and
     * are left out. A purchase that is already acknowledged is accepted without another call; any
     * other is accepted only when acknowledgePurchase returns OK.
     */
    private suspend fun processPurchase(purchase: Purchase): Boolean {
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            Log.d("_billing", "purchase isn't purchased")
            return false
        }

        val originalJson = purchase.originalJson
        val signature = purchase.signature
        val base64Key = "YOUR_BASE64_ENCODED_PUBLIC_KEY"

        if (!verify(base64Key, originalJson, signature)) {
            Log.d("_billing", "purchase isn't purchased")
            return false
        }

        if (purchase.skus[0] != "face_effect_pro_monthly") {
            Log.d("_billing", "unexpected purchase: $purchase")
            Log.d("_billing", "purchase isn't purchased")

            return false
        }

        if (purchase.isAcknowledged) {
            Log.d("_billing", "purchase is already acknowledged")

            return true
        }

        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()

        val billingResult = billingClient.acknowledgePurchase(acknowledgePurchaseParams)

        Log.d("_billing", "acknowledge purchase; code: ${billingResult.responseCode}; message: ${billingResult.debugMessage}")

        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            return true
        }
        else {
            Log.d("_billing", "purchase isn't purchased")
            return false
        }
    }

    /**
     * Queried on every subscription purchase attempt; only an OK response counts as supported.
     */
    private fun isSubscriptionSupported(): Boolean {
        val billingResult =
            billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)

        Log.d("_billing", "isSubscriptionSupported request; " +
                "code: ${billingResult.responseCode} ; " +
                "message: ${billingResult.debugMessage}")

        return billingResult.responseCode == BillingClient.BillingResponseCode.OK
    }

    companion object {
        private const val TRIES_TO_CONNECT_THRESHOLD = 3
    }
}
