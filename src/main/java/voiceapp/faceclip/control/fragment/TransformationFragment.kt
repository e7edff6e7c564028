/*
 * Shows the picked photo with category and filter strips, applies the chosen filter on a
 * server-backed transformation and previews the result. Taps on a filter go through
 * TransformationViewModel, which returns a Success or Error. On Success, non-pro users get a
 * watermarked copy, and both URIs are stored in ResultViewModel, whose eventUriToUse observer
 * refreshes the preview. MainViewModel locks the UI during the face check and each transformation.
 * Companion fields keep the selected category and filter across view recreation, and the result
 * menu appears only after the first filter attempt.
 */
package voiceapp.faceclip.control.fragment

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import kotlinx.coroutines.launch
import voiceapp.faceclip.R
import voiceapp.faceclip.billing.BillingViewModel
import voiceapp.faceclip.control.activity.MainActivity
import voiceapp.faceclip.control.adapter.CategoriesAdapter
import voiceapp.faceclip.control.adapter.FiltersAdapter
import voiceapp.faceclip.control.adapter.TabsAdapter
import voiceapp.faceclip.databinding.FragmentTransformationBinding
import voiceapp.faceclip.model.Category
import voiceapp.faceclip.model.Filter
import voiceapp.faceclip.model.Tab
import voiceapp.faceclip.utils.centerScrollToPosition
import voiceapp.faceclip.utils.checkRandomAnd
import voiceapp.faceclip.utils.isInternetConnected
import voiceapp.faceclip.utils.langToUseByLocale
import voiceapp.faceclip.utils.navigate
import voiceapp.faceclip.utils.showDialogWithOneBtn
import voiceapp.faceclip.viewmodel.MainViewModel
import voiceapp.faceclip.viewmodel.ResultViewModel
import voiceapp.faceclip.viewmodel.TransformationResult
import voiceapp.faceclip.viewmodel.TransformationViewModel
import voiceapp.faceclip.viewmodel.TransformationViewModelFactory
import voiceapp.faceclip.viewmodel.WatermarksViewModel

class TransformationFragment : Fragment() {

    private lateinit var binding: FragmentTransformationBinding
    /**
     * Created in onCreateView through a factory, because it needs the picture URI from the
     * navigation args; it must be set before any observer or adapter below reads it.
     */
    private lateinit var transformationViewModel: TransformationViewModel
    private val args: TransformationFragmentArgs by navArgs()
    private val mainViewModel: MainViewModel by activityViewModels()
    private val billingViewModel: BillingViewModel by activityViewModels()
    private val watermarksViewModel: WatermarksViewModel by viewModels()
    private val resultViewModel: ResultViewModel by viewModels()

    /**
     * Shared by all instances of this fragment, so the selections survive when the view is
     * destroyed and rebuilt, for example when coming back from the result screen. A filterPosition
     * of -1 means no filter is selected.
     */
    companion object {
        var categoryPosition = 0
        var filterPosition = -1
        // Never reset in onCreate, so the first-show probability is used only once per process,
        // not once per fragment.
        var filterSubsDialogFirstShow = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fresh fragment instance starts on the first category with no filter. A view rebuilt on
        // the same instance skips onCreate and keeps the last selection.
        categoryPosition = 0
        filterPosition = -1
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        transformationViewModel = ViewModelProvider(
                this,
                TransformationViewModelFactory(
                        pictureUri = args.pictureUri,
                        app = requireActivity().application
                )
        )[TransformationViewModel::class.java]

        binding = FragmentTransformationBinding.inflate(inflater, container, false)
        binding.mainViewModel = mainViewModel
        binding.lifecycleOwner = viewLifecycleOwner

        // A null value means the face check is still running, so the UI stays locked. True unlocks
        // it. False unlocks it too and shows a dialog whose button leaves this screen.
        transformationViewModel.eventCheckFace.observe(viewLifecycleOwner) { isFaceFound ->
            when (isFaceFound) {
                null -> {
                    mainViewModel.onLockUi()
                }
                true -> {
                    mainViewModel.onLockUiComplete()
                }
                false -> {
                    // show pop up alert and finish fragment
                    requireContext().showDialogWithOneBtn(
                            message = getString(R.string.alert_face_not_found),
                            btnText = getString(R.string.btn_ok),
                            onBtnClickListener = { _, _ ->
                                findNavController().navigateUp()
                            }
                    )

                    mainViewModel.onLockUiComplete()
                }
            }
        }

        binding.filtersRecyclerView.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

            val onFilterTabClick = { filterTab: Tab, position: Int ->
                onFilterClick(filterTab as Filter, position)
            }

            // Rebuilds the filter strip for the remembered category, so returning to this view
            // shows the same filters with the same highlighted item.
            val filters = transformationViewModel.categories[categoryPosition].filters
            adapter = FiltersAdapter(filters, onFilterTabClick).also {
                it.updateSelection(filterPosition)
            }
        }

        binding.categoriesRecyclerView.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

            val onCategoryTabClick = { categoryTab: Tab, position: Int ->
                onCategoryClick(categoryTab as Category, position)
            }

            val categories = transformationViewModel.categories
            adapter = CategoriesAdapter(categories, onCategoryTabClick).also {
                it.updateSelection(categoryPosition)
            }
        }

        transformationViewModel.eventUpdateProgressBar.observe(viewLifecycleOwner) { newProgress ->
            binding.percentageProgressbar.progress = newProgress
        }

        // A null URI means no transformation result yet, so the original picture is shown.
        resultViewModel.eventUriToUse.observe(viewLifecycleOwner) { uriToUse ->
            Glide.with(requireContext())
                    .load(uriToUse ?: args.pictureUri)
                    .fitCenter()
                    .into(binding.previewImg)
        }

        // Any value other than false, including null before billing is known, removes the
        // watermark from the current preview.
        billingViewModel.eventProVersion.observe(viewLifecycleOwner) { isProVersion ->
            if (isProVersion != false) {
                resultViewModel.onRemoveWatermark()
            }
        }

        return binding.root
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // show menu
        inflater.inflate(R.menu.menu_items_fragment_transformation, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Opens the result screen only when the last transformation succeeded and a URI to show
     * exists; otherwise the tap is consumed with no effect. True is returned for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // navigate to result fragment
        if (item.itemId == R.id.fragment_result) {
            (transformationViewModel.result as? TransformationResult.Success)?.let { transformationResult ->
                resultViewModel.eventUriToUse.value?.let { uriToUse ->
                    navigateToResultFragment(transformationResult.uri, uriToUse)
                }
            }
        }

        return true
    }

    /**
     * Switching category clears the filter selection and swaps in a new filter adapter with
     * nothing highlighted. The shown preview is not changed.
     */
    private fun onCategoryClick(category: Category, position: Int) {
        categoryPosition = position
        filterPosition = -1
        binding.categoriesRecyclerView.centerScrollToPosition(position)

        val onFilterTabClick = { filterTab: Tab, position: Int ->
            onFilterClick(filterTab as Filter, position)
        }

        binding.filtersRecyclerView.adapter = FiltersAdapter(category.filters, onFilterTabClick)
    }

    private fun onFilterClick(filter: Filter, position: Int) {
        // log event to Firebase Analytics
        Firebase.analytics.logEvent("filter_click") {
            param("filter_name", filter.transformation.name)
        }

        // Stored before the connectivity check and the transformation, so a rebuilt view
        // highlights this filter even if it later fails.
        filterPosition = position
        (activity as? MainActivity)?.tryToShowFilterInterstitial()

        if (requireContext().isInternetConnected()) {
            binding.filtersRecyclerView.centerScrollToPosition(position)
            // Locked here and unlocked only at the end of the coroutine, after both the success
            // and error branches.
            mainViewModel.onLockUi()

            // Suspends until the transformation finishes. Every outcome then goes through the
            // subscription dialog attempt, enabling the result menu and unlocking the UI, in that
            // order.
            lifecycleScope.launch {
                when (val transformationResult = transformationViewModel.checkLatentNameAndApplyTransformation(filter.transformation)) {
                    is TransformationResult.Success -> {
                        val uriToUse = when {
                            // Null pro status counts as pro here, so the clean picture is used
                            // until billing reports false. Only an explicit false gets a
                            // watermarked copy from WatermarksViewModel.
                            billingViewModel.eventProVersion.value != false -> {
                                transformationResult.uri
                            }
                            else -> {
                                watermarksViewModel.tryToGetWatermarkedPicture(transformationResult.uri)
                            }
                        }

                        // Keeps the clean URI for the result screen alongside the one to display.
                        // The eventUriToUse observer then reloads the preview.
                        resultViewModel.update(transformationResult.uri, uriToUse)
                    }
                    is TransformationResult.Error -> {
                        (binding.filtersRecyclerView.adapter as? TabsAdapter)?.resetSelection()

                        // show alert dialog
                        requireContext().showDialogWithOneBtn(
                                message = getString(R.string.alert_server_error),
                                btnText = getString(R.string.btn_ok),
                                onBtnClickListener = { dialog, _ ->
                                    dialog.dismiss()
                                }
                        )
                    }
                }

                tryToShowSubsDialog()
                // Called after errors too; onOptionsItemSelected then does nothing unless the
                // stored result is a Success.
                setHasOptionsMenu(true) // show result icon on toolbar
                mainViewModel.onLockUiComplete()
            }
        } else { // has no internet
            // unselect filter on error
            (binding.filtersRecyclerView.adapter as? TabsAdapter)?.resetSelection()

            // show alert dialog
            requireContext().showDialogWithOneBtn(
                    message = getString(R.string.alert_no_internet),
                    btnText = getString(R.string.btn_ok),
                    onBtnClickListener = { dialog, _ ->
                        dialog.dismiss()
                    }
            )
        }
    }

    /**
     * Offered only to users known to be non-pro, and only once subscription details are loaded, so
     * the subscription screen has something to show.
     */
    private fun tryToShowSubsDialog() {
        if (
                billingViewModel.eventProVersion.value == false &&
                billingViewModel.eventSubsSkuDetails.value != null
        ) {
            val probability: Double

            // The first call per process uses the FIRST remote-config keys and flips the flag.
            // Every later call uses the DEFAULT keys. Russian locales read their own key in both
            // cases.
            when (filterSubsDialogFirstShow) {
                true -> {
                    filterSubsDialogFirstShow = false

                    probability = when (langToUseByLocale) {
                        "ru" -> { // get value from remote config for ru
                            Firebase.remoteConfig.getDouble("SUBSCRIPTION_PROBABILITY_FILTER_FIRST_RU")
                        }
                        else -> { // get value from remote config
                            Firebase.remoteConfig.getDouble("SUBSCRIPTION_PROBABILITY_FILTER_FIRST")
                        }
                    }
                }
                false -> {
                    probability = when (langToUseByLocale) {
                        "ru" -> { // get value from remote config for ru
                            Firebase.remoteConfig.getDouble("SUBSCRIPTION_PROBABILITY_FILTER_DEFAULT_RU")
                        }
                        else -> { // get value from remote config
                            Firebase.remoteConfig.getDouble("SUBSCRIPTION_PROBABILITY_FILTER_DEFAULT")
                        }
                    }
                }
            }

            // The probability read above and the navigation block are handed to checkRandomAnd,
            // which decides whether to run the block.
            checkRandomAnd(probability) {
                navigateToSubscriptionFragment()
            }
        }
    }

    /**
     * Passes both the untouched transformation result and the URI currently shown, which may carry
     * a watermark.
     */
    private fun navigateToResultFragment(resultPictureUri: Uri, resultPictureToUseUri: Uri) {
        findNavController().navigate(TransformationFragmentDirections.actionFragmentTransformationToFragmentResult(
                resultOriginalPictureUri = resultPictureUri,
                resultPictureUriToUse = resultPictureToUseUri
        ))
    }

    private fun navigateToSubscriptionFragment() {
        // The shared navigate helper gets this fragment's destination id together with the action.
        navigate(R.id.fragment_transformation, TransformationFragmentDirections.actionFragmentTransformationToFragmentSubscription())
    }
}
