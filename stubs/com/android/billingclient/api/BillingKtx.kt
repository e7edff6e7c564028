// Stand-in for the Play Billing ktx suspend calls (billing service, not available here): answered at
// once from StubBillingClient's catalogue and test-set purchases.
package com.android.billingclient.api

data class SkuDetailsResult(val billingResult: BillingResult, val skuDetailsList: List<SkuDetails>?)

data class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)

private fun BillingClient.result() = StubBillingClient.result(
    if (isReady) BillingClient.BillingResponseCode.OK else BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
)

suspend fun BillingClient.querySkuDetails(params: SkuDetailsParams): SkuDetailsResult =
    SkuDetailsResult(result(), if (isReady) StubBillingClient.skuDetails(params) else null)

suspend fun BillingClient.queryPurchasesAsync(skuType: String): PurchasesResult = PurchasesResult(
    result(),
    if (isReady && skuType == BillingClient.SkuType.SUBS) StubBillingClient.purchases() else emptyList()
)

suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams): BillingResult {
    if (isReady) StubBillingClient.acknowledge(params.purchaseToken)
    return result()
}
