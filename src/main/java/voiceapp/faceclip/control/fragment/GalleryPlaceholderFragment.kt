/*
 * Stands in for the grid while gallery permission is missing. Its button launches the permission
 * request, and the result callback swaps back to GalleryGridFragment. The view's creation also
 * swaps straight back when permission is already granted, so returning with permission granted
 * elsewhere skips the placeholder.
 */
package voiceapp.faceclip.control.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.fragment.app.replace
import voiceapp.faceclip.R
import voiceapp.faceclip.config.PERMISSIONS_GALLERY
import voiceapp.faceclip.databinding.FragmentGalleryPlaceholderBinding
import voiceapp.faceclip.utils.checkPermissions
import voiceapp.faceclip.utils.registerPermissionsRequest

class GalleryPlaceholderFragment : Fragment() {
    /**
     * Registered as a property initializer so registration happens before the fragment starts,
     * which the activity-result API requires.
     */
    private val galleryRequestPermissionLauncher: ActivityResultLauncher<Array<String>> =
        registerPermissionsRequest {
            // No result is checked here. If permission was denied, the grid's own check sends the
            // user back to this placeholder.
            replaceToGalleryGrid()
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding =
            FragmentGalleryPlaceholderBinding.inflate(inflater, container, false).apply {
                permissionBtn.setOnClickListener {
                    galleryRequestPermissionLauncher.launch(PERMISSIONS_GALLERY)
                }
            }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If permission has been already granted, just replace the view
        if (checkPermissions(PERMISSIONS_GALLERY)) {
            replaceToGalleryGrid()
        }
    }

    /**
     * Uses the same container as the grid so the two fragments swap each other. Without a back
     * stack entry, Back does not return to the placeholder.
     */
    private fun replaceToGalleryGrid() {
        parentFragmentManager.commit {
            replace<GalleryGridFragment>(R.id.container_fragment)
        }
    }
}
