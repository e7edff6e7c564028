/*
 * Holds the result screen's image, action buttons and ad container. It shows the container and the
 * remove-watermark button from the billing model's subscription state once both billingViewModel
 * and lifecycleOwner are set.
 */
package voiceapp.faceclip.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import voiceapp.faceclip.R
import voiceapp.faceclip.billing.BillingViewModel

class FragmentResultBinding private constructor(root: View) : LiveDataBinding(root) {
    val resultImg: ImageView = root.findViewById(R.id.result_img)
    val watermarkOffBtn: Button = root.findViewById(R.id.watermark_off_btn)
    val shareBtn: Button = root.findViewById(R.id.share_btn)
    val saveBtn: Button = root.findViewById(R.id.save_btn)
    val newPhotoBtn: Button = root.findViewById(R.id.new_photo_btn)
    val adContainerView: ViewGroup = root.findViewById(R.id.ad_container_view)

    var billingViewModel: BillingViewModel? = null
        set(value) {
            field = value
            bindLiveData()
        }

    override fun bindLiveData() {
        // The banner's place and the remove-watermark button show only for users known not to
        // subscribe.
        observe(billingViewModel?.eventProVersion) {
            // A null state, as before billing answers, hides both views just as a subscriber's
            // true does. Each later value runs this block again, so the views keep following the
            // state.
            adContainerView.showIf(it == false)
            watermarkOffBtn.showIf(it == false)
        }
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentResultBinding(inflateRoot(inflater, R.layout.fragment_result, parent, attachToParent))
    }
}
