/*
 * Exposes subscription state to the UI through two LiveData streams fed by a BillingHelper.
 * Construction connects the helper with a listener. Once that listener reports a connection, the
 * view model requests the monthly sku details and existing purchases. Purchase updates that arrive
 * through the same listener are reduced to a single pro flag. Purchase flow results go back
 * through a PurchaseScreenListener instead of LiveData, and the helper is disconnected when the
 * view model is cleared.
 */
package voiceapp.faceclip.billing

import android.app.Activity
import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import kotlinx.coroutines.launch

class BillingViewModel(app: Application) : AndroidViewModel(app) {

    private val billingHelper: BillingHelper

    /**
     * Starts as null, so observers see null until details for the monthly sku are posted.
     */
    private val _eventSubsSkuDetails = MutableLiveData<SkuDetails>(null)
    val eventSubsSkuDetails: LiveData<SkuDetails> get() = _eventSubsSkuDetails

    /**
     * Null means no purchase update has arrived yet; true or false is posted only from
     * disbursePurchases.
     */
    private val _eventProVersion = MutableLiveData<Boolean>(null)
    val eventProVersion: LiveData<Boolean> get() = _eventProVersion

    init {
        Log.d("_billing", "init view model")

        // Sku details and purchases are requested only from this callback, which means after the
        // helper reports a connection.
        val billingListener = object : BillingHelper.BillingListener {
            override fun onConnectionEstablished() {
                requestSubsSkuDetails()
                requestPurchases()
            }

            override fun onPurchasesUpdate(purchases: List<Purchase>) {
                disbursePurchases(purchases)
            }
        }

        billingHelper = BillingHelper(app.applicationContext, billingListener)
        billingHelper.connect()
    }

    override fun onCleared() {
        super.onCleared()
        billingHelper.disconnect()
    }

    fun showPurchaseScreen(
        activity: Activity,
        skuDetails: SkuDetails,
        purchaseScreenListener: PurchaseScreenListener
    ) {
        val billingResponseCode =
            billingHelper.checkConnectionAndShowPurchaseScreen(activity, skuDetails).responseCode
        // OK needs no action here. Any code other than OK or FEATURE_NOT_SUPPORTED goes to onFail.
        when (billingResponseCode) {
            BillingClient.BillingResponseCode.OK -> {}
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> purchaseScreenListener.onFeatureUnsupported()
            else -> purchaseScreenListener.onFail()
        }
    }

    /**
     * Public so callers can ask for purchases again. The work runs in viewModelScope, so it is
     * cancelled once the view model is cleared.
     */
    fun requestPurchases() {
        val skuType = BillingClient.SkuType.SUBS
        viewModelScope.launch { billingHelper.checkConnectionAndRequestPurchases(skuType) }
    }

    private fun requestSubsSkuDetails() {
        val skuType = BillingClient.SkuType.SUBS
        val skuList = listOf(FACE_EFFECT_PRO_MONTHLY_SKU)
        viewModelScope.launch {
            val skuDetailsList = billingHelper.checkConnectionAndRequestSkuDetails(skuType, skuList)
            // Only the first entry is checked. A null or empty list posts nothing, and an entry
            // for another sku is logged instead of posted.
            val skuDetails = skuDetailsList?.firstOrNull()
            if (skuDetails != null) {
                if (skuDetails.sku == FACE_EFFECT_PRO_MONTHLY_SKU) {
                    _eventSubsSkuDetails.postValue(skuDetails)
                } else {
                    Log.d("_billing", "unexpected sku details: $skuDetails")
                }
            }
        }
    }

    // Pro version is active when any completed purchase contains the monthly pro sku
    private fun disbursePurchases(purchases: List<Purchase>) =
        _eventProVersion.postValue(
            purchases.any { purchase ->
                purchase.purchaseState == Purchase.PurchaseState.PURCHASED &&
                    purchase.skus.any { sku -> sku == FACE_EFFECT_PRO_MONTHLY_SKU }
            }
        )

    interface PurchaseScreenListener {
        fun onFeatureUnsupported()
        fun onFail()
    }

    companion object {
        private const val FACE_EFFECT_PRO_MONTHLY_SKU = "face_effect_pro_monthly"
    }
}
