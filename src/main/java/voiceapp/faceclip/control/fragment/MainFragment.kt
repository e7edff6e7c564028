/*
 * Runs the main screen, where the user picks a photo from the camera or the gallery and is then
 * taken to the transformation screen. It also handles the banner and an optional subscription
 * prompt. Each button first checks permissions, then opens a chooser through a result launcher.
 * The chosen URI goes to MainViewModel, and the eventUserSelectedPicture observer navigates and
 * then clears the event. The UI is locked before each launch and unlocked on success, on failure,
 * or when no app can handle the chooser; BillingViewModel state decides whether the banner, the
 * subscription menu item and the prompt appear.
 */
package voiceapp.faceclip.control.fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.NavigationUI
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import voiceapp.faceclip.R
import voiceapp.faceclip.ad.initBanner
import voiceapp.faceclip.billing.BillingViewModel
import voiceapp.faceclip.config.PERMISSIONS_CAMERA
import voiceapp.faceclip.config.PERMISSIONS_GALLERY
import voiceapp.faceclip.databinding.FragmentMainBinding
import voiceapp.faceclip.utils.checkPermissions
import voiceapp.faceclip.utils.checkRandomAnd
import voiceapp.faceclip.utils.getUriInTempDir
import voiceapp.faceclip.utils.langToUseByLocale
import voiceapp.faceclip.utils.navigate
import voiceapp.faceclip.utils.registerActivityResultIntent
import voiceapp.faceclip.utils.registerPermissionsRequest
import voiceapp.faceclip.utils.ResultListener
import voiceapp.faceclip.viewmodel.MainViewModel

class MainFragment : Fragment() {

    /**
     * Both view models are scoped to the activity, so picture events and billing state are shared
     * with other fragments of that activity rather than reset with this fragment.
     */
    private val mainViewModel: MainViewModel by activityViewModels()
    private val billingViewModel: BillingViewModel by activityViewModels()

    /**
     * Target file for the camera capture. The camera app writes to it and the result callback
     * reads it back, so it is saved under "PHOTO_URI" in case the fragment is recreated while the
     * camera is open.
     */
    private var photoUri: Uri? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        photoUri = savedInstanceState?.getParcelable("PHOTO_URI")
        val binding = FragmentMainBinding.inflate(inflater, container, false)

        binding.billingViewModel = billingViewModel
        binding.lifecycleOwner = viewLifecycleOwner

        setHasOptionsMenu(true)

        // Null events are ignored. After navigating, the event is marked complete so coming back
        // to this screen does not navigate again.
        mainViewModel.eventUserSelectedPicture.observe(viewLifecycleOwner) {
            navigateToTransformationFragment(it ?: return@observe)
            mainViewModel.onUserSelectedPictureComplete()
        }

        // Only an explicit false starts the banner and the prompt; null, meaning billing state is
        // not known yet, does nothing.
        billingViewModel.eventProVersion.observe(viewLifecycleOwner) {
            if (it == false) {
                activity?.let { activity ->
                    activity.initBanner(
                        binding.adContainerView,
                        "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                        "Banner_Android",
                        "R-M-XXXXXXX-X"
                    )
                }
                activity?.invalidateOptionsMenu()
                // The prompt needs both the pro status and the subscription details, which may
                // arrive in either order, so each observer checks the other value before trying.
                if (billingViewModel.eventSubsSkuDetails.value != null) {
                    tryToShowSubsDialog()
                }
            }
        }

        billingViewModel.eventSubsSkuDetails.observe(viewLifecycleOwner) {
            // The menu is rebuilt on every SKU change so onCreateOptionsMenu re-evaluates the
            // subscription item's visibility.
            activity?.invalidateOptionsMenu()
            if (it != null) {
                if (billingViewModel.eventProVersion.value == false) {
                    tryToShowSubsDialog()
                }
            }
        }

        binding.cameraBtn.setOnClickListener {
            checkPermissionsAndTakePictureFromStandardCamera()
        }
        binding.galleryBtn.setOnClickListener {
            checkPermissionsAndTakePictureFromGallery()
        }

        return binding.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("PHOTO_URI", photoUri)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_items_fragment_main, menu)
        // The second menu item is shown only when subscription details are loaded and the user is
        // known not to be pro; null pro status keeps it hidden.
        menu.getItem(1).isVisible = billingViewModel.eventSubsSkuDetails.value != null
                && billingViewModel.eventProVersion.value == false
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each menu item opens the navigation destination whose id matches the item id.
        return NavigationUI.onNavDestinationSelected(item, findNavController())
    }

    private val cameraRequestPermissionLauncher = registerPermissionsRequest {
        takePictureFromStandardCamera()
    }

    private val galleryRequestPermissionLauncher = registerPermissionsRequest {
        takePictureFromGallery()
    }

    // Shown at most once per process, with a remotely configured probability
    private fun tryToShowSubsDialog() {
        // The flag lives in the companion object and is cleared whether or not the random check
        // navigated, so the prompt is tried at most once per process.
        if (startSubDialogFirstShow) {
            val remoteConfig = Firebase.remoteConfig
            checkRandomAnd(
                probability = if (langToUseByLocale == "ru") remoteConfig.getDouble("SUBSCRIPTION_PROBABILITY_LAUNCH_RU") else remoteConfig.getDouble(
                    "SUBSCRIPTION_PROBABILITY_LAUNCH"
                )
            ) {
                navigateToSubscriptionFragment()
            }
            startSubDialogFirstShow = false
        }
    }


    private fun checkPermissionsAndTakePictureFromStandardCamera() {
        // When the permissions are already granted, the request dialog is skipped and the capture
        // starts at once.
        if (checkPermissions(PERMISSIONS_CAMERA)) {
            takePictureFromStandardCamera()
        } else {
            cameraRequestPermissionLauncher.launch(PERMISSIONS_CAMERA)
        }
    }

    private fun checkPermissionsAndTakePictureFromGallery() {
        if (checkPermissions(PERMISSIONS_GALLERY)) {
            takePictureFromGallery()
        } else {
            galleryRequestPermissionLauncher.launch(PERMISSIONS_GALLERY)
        }
    }


    private val cameraIntentLauncher =
        registerActivityResultIntent(object : ResultListener {
            override fun onSuccess(intent: Intent?) {
                // The camera result carries no image URI, so the picture is read from photoUri,
                // which was set before launch; the UI is unlocked even when photoUri is null.
                photoUri?.let { mainViewModel.onUserSelectedPicture(it) }
                mainViewModel.onLockUiComplete()
            }

            override fun onFail() {
                mainViewModel.onLockUiComplete()
            }
        })

    private fun takePictureFromStandardCamera() {
        // A new temp URI is assigned before every launch so the callback reads the file for this
        // capture.
        photoUri = requireContext().getUriInTempDir()

        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        try {
            // The UI is locked before launching. If no activity handles the chooser, the catch
            // unlocks it again so the screen is not left locked.
            mainViewModel.onLockUi()
            cameraIntentLauncher.launch(Intent.createChooser(intent, null))
        } catch (e: ActivityNotFoundException) {
            Log.d("_camera", e.message.toString())
            mainViewModel.onLockUiComplete()
        }
    }


    private val galleryIntentLauncher =
        registerActivityResultIntent(object : ResultListener {
            override fun onSuccess(intent: Intent?) {
                // The gallery result carries the picked image URI in the intent data. If the data
                // is missing, nothing is selected, but the UI is still unlocked.
                intent?.data?.let { mainViewModel.onUserSelectedPicture(it) }
                mainViewModel.onLockUiComplete()
            }

            override fun onFail() {
                mainViewModel.onLockUiComplete()
            }
        })

    private fun takePictureFromGallery() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        try {
            mainViewModel.onLockUi()
            galleryIntentLauncher.launch(Intent.createChooser(intent, null))
        } catch (e: ActivityNotFoundException) {
            Log.d("_gallery", e.message.toString())
            mainViewModel.onLockUiComplete()
        }
    }

    private fun navigateToTransformationFragment(pictureUri: Uri) {
        val action = MainFragmentDirections.actionFragmentMainToFragmentTransformation(pictureUri)
        navigate(R.id.fragment_main, action)
    }

    private fun navigateToSubscriptionFragment() {
        val action = MainFragmentDirections.actionFragmentMainToFragmentSubscription()
        navigate(R.id.fragment_main, action)
    }

    companion object {
        /**
         * This flag is kept statically, so it survives fragment recreation and returns to true
         * only in a new process.
         */
        var startSubDialogFirstShow = true
    }
}
