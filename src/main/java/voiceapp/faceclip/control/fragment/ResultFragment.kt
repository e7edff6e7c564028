/*
 * Shows the finished picture on the result screen and lets the user share it, save it to the
 * gallery, open the subscription screen to drop the watermark, or start over. The navigation
 * arguments pass two picture URIs into ResultViewModel, whose eventUriToUse feeds both the Glide
 * preview and the share action. The activity-scoped BillingViewModel is observed so that non-pro
 * users get a banner ad while other values call onRemoveWatermark. Saving runs in a coroutine and
 * reports its Boolean result in a one-button dialog, and starting a new photo must be confirmed in
 * a two-button dialog.
 */
package voiceapp.faceclip.control.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.launch
import voiceapp.faceclip.R
import voiceapp.faceclip.ad.initBanner
import voiceapp.faceclip.billing.BillingViewModel
import voiceapp.faceclip.control.activity.MainActivity
import voiceapp.faceclip.databinding.FragmentResultBinding
import voiceapp.faceclip.utils.showDialogWithOneBtn
import voiceapp.faceclip.utils.showDialogWithTwoBtn
import voiceapp.faceclip.utils.sharePicture
import voiceapp.faceclip.viewmodel.ResultViewModel

class ResultFragment : Fragment() {

    private val args: ResultFragmentArgs by navArgs()

    /**
     * activityViewModels shares billing state with the host activity, while viewModels keeps
     * result state scoped to this fragment.
     */
    private val billingViewModel: BillingViewModel by activityViewModels()
    private val resultViewModel: ResultViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // This runs on every view creation, so both URIs from args are passed again whenever the
        // view is rebuilt, for example after returning from the subscription screen.
        resultViewModel.update(args.resultOriginalPictureUri, args.resultPictureUriToUse)

        val binding = FragmentResultBinding.inflate(inflater, container, false)

        binding.billingViewModel = billingViewModel
        // Binding expressions that read billingViewModel's LiveData only update while this view
        // lifecycle is active.
        binding.lifecycleOwner = viewLifecycleOwner

        binding.watermarkOffBtn.setOnClickListener {
            Firebase.analytics.logEvent("remove_logo", null)
            navigateToSubscriptionFragment()
        }

        binding.shareBtn.setOnClickListener { onShareBtnClick() }
        binding.saveBtn.setOnClickListener { onSaveBtnClick() }
        binding.newPhotoBtn.setOnClickListener { onNewPhotoClick() }

        // Only an explicit false loads the banner, so true and a null value both take the else
        // branch and call onRemoveWatermark.
        billingViewModel.eventProVersion.observe(viewLifecycleOwner) { pro ->
            if (pro == false) {
                activity?.initBanner(
                    binding.adContainerView,
                    "YOUR_ADMOB_BANNER_UNIT_ID",
                    "Banner_Android",
                    "YOUR_YANDEX_BANNER_UNIT_ID"
                )
            } else {
                resultViewModel.onRemoveWatermark()
            }
        }

        // FitCenter runs before RoundedCorners, so the corners are cut on the scaled image. The
        // corner dimension is truncated by toInt, so 12.7 px becomes 12.
        resultViewModel.eventUriToUse.observe(viewLifecycleOwner) { uri ->
            Glide.with(requireContext())
                .load(uri)
                .placeholder(android.R.drawable.progress_horizontal)
                .transform(
                    FitCenter(), RoundedCorners(
                        binding.root.resources.getDimension(R.dimen.img_corner_radius_big).toInt()
                    )
                )
                .into(binding.resultImg)
        }

        return binding.root
    }

    private fun navigateToSubscriptionFragment() {
        val action = ResultFragmentDirections.actionFragmentResultToFragmentSubscription()
        findNavController().navigate(action)
    }

    private fun onShareBtnClick() {
        Firebase.analytics.logEvent("share_result", null)
        // If eventUriToUse has no value yet, nothing is shared, though the event is still logged.
        resultViewModel.eventUriToUse.value?.let { sharePicture(pictureUri = it) }
    }

    private fun onSaveBtnClick() {
        Firebase.analytics.logEvent("save_result", null)
        (activity as? MainActivity)?.tryToShowSaveInterstitial()
        lifecycleScope.launch {
            val success = resultViewModel.onSave()

            // After the suspending onSave the fragment may be detached. A null context then ends
            // the coroutine without a dialog, which also keeps getString from running while
            // unattached.
            val context = context ?: return@launch
            context.showDialogWithOneBtn(
                message = getString(if (success) R.string.alert_saving_to_gallery_success else R.string.alert_saving_to_gallery_fail),
                btnText = getString(R.string.btn_ok)
            ) { dialog, _ -> dialog.dismiss() }
        }
    }

    /**
     * The yes listener navigates to the main screen without dismissing the dialog, while the no
     * listener only dismisses it.
     */
    private fun onNewPhotoClick() {
        val context = context ?: return
        context.showDialogWithTwoBtn(
            message = getString(R.string.alert_leave_editor),
            negativeBtnText = getString(R.string.btn_no),
            positiveBtnText = getString(R.string.btn_yes),
            onNegativeBtnClickListener = { dialog, _ -> dialog.dismiss() },
            onPositiveBtnClickListener = { _, _ ->
                val action = ResultFragmentDirections.actionFragmentResultToFragmentMain()
                findNavController().navigate(action)
            }
        )
    }
}
