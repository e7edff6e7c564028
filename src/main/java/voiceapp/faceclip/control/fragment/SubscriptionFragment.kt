/*
 * Shows the subscription offer and starts the purchase through the activity-scoped
 * BillingViewModel. The info text follows eventSubsSkuDetails. The subscribe button passes the
 * current details together with a listener. That listener turns an unsupported-feature result or a
 * failed result into a one-button alert.
 */
package voiceapp.faceclip.control.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import voiceapp.faceclip.R
import voiceapp.faceclip.billing.BillingViewModel
import voiceapp.faceclip.utils.getSubsInfoString
import voiceapp.faceclip.utils.showDialogWithOneBtn

class SubscriptionFragment : Fragment(R.layout.fragment_subscription) {

    private val billingViewModel: BillingViewModel by activityViewModels()

    /**
     * Held in one field, so every click gives the view model the same listener. A cancelled
     * purchase raises no alert, which BillingTest checks, so only these two outcomes reach the
     * user.
     */
    private val purchaseScreenListener = object : BillingViewModel.PurchaseScreenListener {
        override fun onFeatureUnsupported() = showAlert(R.string.alert_feature_unsupported)

        override fun onFail() = showAlert(R.string.alert_purchase_fail)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val subsInfoTxt: TextView = view.findViewById(R.id.subs_info_txt)
        // Price and period; empty until the subscription details are loaded.
        billingViewModel.eventSubsSkuDetails.observe(viewLifecycleOwner) {
            // The observer runs only while the view lifecycle is active, so requireContext has a
            // context to return.
            subsInfoTxt.text = getSubsInfoString(requireContext(), it)
        }

        // Does nothing until the subscription details are loaded.
        view.findViewById<Button>(R.id.subscribe_btn).setOnClickListener {
            billingViewModel.eventSubsSkuDetails.value?.let {
                billingViewModel.showPurchaseScreen(requireActivity(), it, purchaseScreenListener)
            }
        }
    }

    /**
     * The OK button only dismisses the alert; nothing retries the purchase.
     */
    private fun showAlert(@StringRes messageId: Int) {
        requireContext().showDialogWithOneBtn(
            message = getString(messageId),
            btnText = getString(R.string.btn_ok),
            onBtnClickListener = { dialog, _ ->
                dialog.dismiss()
            }
        )
    }
}
