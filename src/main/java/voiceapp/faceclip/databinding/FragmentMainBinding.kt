/*
 * Holds the main screen's camera, gallery and ad container views. It ties the container's
 * visibility to the billing model's subscription state once both billingViewModel and
 * lifecycleOwner are set.
 */
package voiceapp.faceclip.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import voiceapp.faceclip.R
import voiceapp.faceclip.billing.BillingViewModel

class FragmentMainBinding private constructor(root: View) : LiveDataBinding(root) {
    val cameraBtn: Button = root.findViewById(R.id.camera_btn)
    val galleryBtn: Button = root.findViewById(R.id.gallery_btn)
    val adContainerView: ViewGroup = root.findViewById(R.id.ad_container_view)

    var billingViewModel: BillingViewModel? = null
        set(value) {
            field = value
            bindLiveData()
        }

    override fun bindLiveData() {
        // The banner's place shows only for users known not to subscribe.
        observe(billingViewModel?.eventProVersion) {
            // Only false shows the container. True, and null (state not loaded or setup failed),
            // keep it gone.
            adContainerView.showIf(it == false)
        }
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentMainBinding(inflateRoot(inflater, R.layout.fragment_main, parent, attachToParent))
    }
}
