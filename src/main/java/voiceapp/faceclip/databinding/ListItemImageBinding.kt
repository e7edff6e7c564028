/*
 * Holds the single image view of one gallery grid cell. It is inflated through inflateRoot, so
 * root is always the cell layout's own root.
 */
package voiceapp.faceclip.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import voiceapp.faceclip.R

class ListItemImageBinding private constructor(val root: View) {
    val imageView: ImageView = root.findViewById(R.id.image_view)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ListItemImageBinding(inflateRoot(inflater, R.layout.list_item_image, parent, attachToParent))
    }
}
