/*
 * Shows the gallery images as a three-column grid bound to the activity-scoped MainViewModel. On
 * first display it either starts the image load or, without gallery permission, swaps itself for
 * GalleryPlaceholderFragment. The view then observes two streams from the view model: the progress
 * percentage drives the progress bar, and each uri list builds a new adapter whose click callback
 * passes the chosen uri back to the view model. Because the view model belongs to the activity,
 * loaded uris outlive this fragment being replaced and recreated.
 */
package voiceapp.faceclip.control.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commit
import androidx.fragment.app.replace
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import voiceapp.faceclip.R
import voiceapp.faceclip.config.PERMISSIONS_GALLERY
import voiceapp.faceclip.control.adapter.ImagesAdapter
import voiceapp.faceclip.databinding.FragmentGalleryGridBinding
import voiceapp.faceclip.utils.addItemDecoration
import voiceapp.faceclip.utils.checkPermissions
import voiceapp.faceclip.viewmodel.MainViewModel

class GalleryGridFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val mainViewModel: MainViewModel by activityViewModels()
        // Requests the gallery images if not requested before and the user has permission
        if (mainViewModel.galleryGridUris.value.isNullOrEmpty() && mainViewModel.eventUpdateProgressBar.value == 0) {
            if (checkPermissions(PERMISSIONS_GALLERY)) {
                mainViewModel.getGalleryImagesAndFilterFaces()
            } else {
                // The transaction is committed asynchronously, so this method still builds and
                // returns its view.
                replaceToGalleryPlaceholder()
            }
        }
        val binding =
            FragmentGalleryGridBinding.inflate(inflater, container, false).apply {
                this.mainViewModel = mainViewModel
                // Lets data-binding expressions that read mainViewModel refresh when its observed
                // values change.
                lifecycleOwner = viewLifecycleOwner
                imagesRecyclerView.apply {
                    layoutManager = GridLayoutManager(context, 3)
                    addItemDecoration(DividerItemDecoration.VERTICAL, R.drawable.bg_divider)
                    addItemDecoration(DividerItemDecoration.HORIZONTAL, R.drawable.bg_divider)
                }
                // Observing with the view's lifecycle drops the observer when the view is
                // destroyed, so recreating the view does not stack duplicate observers.
                mainViewModel.eventUpdateProgressBar.observe(viewLifecycleOwner) {
                    percentageProgressbar.progress = it
                }
                mainViewModel.galleryGridUris.observe(viewLifecycleOwner) {
                    if (it != null) {
                        // A null emission is ignored and keeps the previous adapter, while every
                        // non-null list replaces the adapter entirely.
                        imagesRecyclerView.adapter = ImagesAdapter(it) { uri ->
                            mainViewModel.onUserSelectedPicture(uri)
                        }
                    }

                }
            }
        return binding.root
    }

    private fun replaceToGalleryPlaceholder() {
        parentFragmentManager.commit {
            replace<GalleryPlaceholderFragment>(R.id.container_fragment)
        }
    }

}
