package voiceapp.faceclip.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import voiceapp.faceclip.R

/**
 * Holds the placeholder shown while gallery access is missing, with the button that asks for the
 * permission. It has no LiveData, so it is a plain view holder.
 */
class FragmentGalleryPlaceholderBinding private constructor(val root: View) {
    val permissionBtn: Button = root.findViewById(R.id.permission_btn)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentGalleryPlaceholderBinding(
                inflateRoot(inflater, R.layout.fragment_gallery_placeholder, parent, attachToParent)
            )
    }
}
