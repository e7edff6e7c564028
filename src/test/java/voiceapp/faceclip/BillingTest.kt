/*
 * Robolectric tests for BillingViewModel against StubBillingClient and for the subscription
 * screen. They cover connecting once, loading the monthly product and dropping purchases that
 * don't verify, and giving up setup after three tries. They also cover opening the subscription
 * screen from the options menu, the cancelled, unsupported and failing purchase outcomes, and the
 * wording of each subscription period. tearDown resets TestApp between tests.
 */
package voiceapp.faceclip

import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.StubBillingClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import voiceapp.faceclip.billing.BillingViewModel
import voiceapp.faceclip.control.activity.MainActivity
import voiceapp.faceclip.utils.getSubsInfoString

@RunWith(RobolectricTestRunner::class)
class BillingTest {

    @After
    fun tearDown() = TestApp.reset()

    /**
     * Keying ViewModelProvider on the activity returns the same instance the activity and its
     * fragments share.
     */
    private fun billing(a: MainActivity) = ViewModelProvider(a)[BillingViewModel::class.java]

    /**
     * Builds a Purchase from JSON with a product id, a purchase state (1 by default) and a token
     * made from both, so each sku and state pair gets its own token. The signature is a fixed
     * string.
     */
    private fun purchase(sku: String, state: Int = 1) =
        Purchase("""{"productId":"$sku","purchaseState":$state,"purchaseToken":"t$sku$state"}""", "c2lnbmF0dXJl")

    @Test
    fun startConnectsLoadsProductAndDropsUnverifiedPurchases() {
        val proMonthly = purchase("face_effect_pro_monthly")
        // Three purchases: the monthly sku in state 1, the same sku in state 2, and another sku.
        // The assertions expect all three to be dropped: the state stays false and the first
        // purchase is never acknowledged.
        StubBillingClient.setPurchasesForTests(listOf(proMonthly, purchase("face_effect_pro_monthly", 2), purchase("other")))
        val count = StubBillingClient.startConnectionCount
        val vm = billing(TestApp.launchNonSubscriber())
        // startConnectionCount is shared across tests, so the test compares it against the value
        // read before launch.
        assertEquals(1, StubBillingClient.startConnectionCount - count)
        assertEquals("face_effect_pro_monthly", vm.eventSubsSkuDetails.value!!.sku)
        assertEquals(false, vm.eventProVersion.value)
        assertFalse(proMonthly.isAcknowledged)
    }

    @Test
    fun failedSetupStopsAfterThreeTriesAndHidesMenuItem() {
        StubBillingClient.setupResponseCodeForTests = BillingResponseCode.SERVICE_UNAVAILABLE
        val count = StubBillingClient.startConnectionCount
        val a = TestApp.launch().get()
        // Idling gives the retries time to run. Exactly three starts happen, the state is left
        // null and the subscription menu item is hidden.
        TestApp.idle(300)
        assertEquals(3, StubBillingClient.startConnectionCount - count)
        assertNull(billing(a).eventProVersion.value)
        assertFalse(shadowOf(a).optionsMenu.getItem(1).isVisible)
    }

    @Test
    fun menuItemOpensSubscriptionScreenAndSubscribeRunsCancelledFlow() {
        val a = TestApp.launchNonSubscriber()
        TestApp.idle()
        val item = shadowOf(a).optionsMenu.getItem(1)
        assertEquals(R.id.fragment_subscription, item.itemId)
        assertTrue(item.isVisible)
        shadowOf(a).clickMenuItem(R.id.fragment_subscription)
        TestApp.idle()
        assertEquals("$4.99 month", a.findViewById<TextView>(R.id.subs_info_txt).text.toString())
        var updates = 0
        // observeForever delivers the current value at once, so update 1 is that value and update
        // 2 is the one posted after the cancelled flow.
        billing(a).eventProVersion.observeForever { updates++ }
        a.findViewById<Button>(R.id.subscribe_btn).performClick()
        TestApp.idleUntil("cancel reported") { updates == 2 }
        assertEquals(false, billing(a).eventProVersion.value)
        // The cancelled flow posts false again but raises no alert.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun subscribeShowsAlertsWhenUnsupportedOrFailing() {
        val a = TestApp.launchNonSubscriber()
        shadowOf(a).clickMenuItem(R.id.fragment_subscription)
        TestApp.idle()
        val btn = a.findViewById<Button>(R.id.subscribe_btn)
        fun alertAfterClick(): String {
            btn.performClick()
            TestApp.idle()
            val d = ShadowDialog.getLatestDialog() as AlertDialog
            return d.findViewById<TextView>(android.R.id.message)!!.text.toString().also { d.dismiss() }
        }
        // The stub codes are set before each click, so the same button first meets the unsupported
        // check and then a failing launch.
        StubBillingClient.subsSupportCodeForTests = BillingResponseCode.FEATURE_NOT_SUPPORTED
        assertEquals(a.getString(R.string.alert_feature_unsupported), alertAfterClick())
        StubBillingClient.subsSupportCodeForTests = BillingResponseCode.OK
        StubBillingClient.launchFlowCodeForTests = BillingResponseCode.ERROR
        assertEquals(a.getString(R.string.alert_purchase_fail), alertAfterClick())
    }

    @Test
    fun subsInfoNamesEverySubscriptionPeriod() {
        val a = RuntimeEnvironment.getApplication()
        // Maps ISO 8601 periods to the expected words; "P1W" reads "week" while "P4W" reads "4
        // weeks".
        val words = mapOf("P1W" to "week", "P4W" to "4 weeks", "P1M" to "month",
            "P3M" to "3 months", "P6M" to "6 months", "P1Y" to "year")
        for ((iso, word) in words) {
            val sku = SkuDetails("""{"productId":"p","type":"subs","price":"$1","subscriptionPeriod":"$iso"}""")
            assertEquals("$1 $word", getSubsInfoString(a, sku))
        }
    }
}
