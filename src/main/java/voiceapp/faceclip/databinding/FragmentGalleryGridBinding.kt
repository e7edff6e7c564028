/*
 * Holds the gallery grid's views. It shows the progress bar from the main model's scan progress,
 * observing only once both mainViewModel and lifecycleOwner are set.
 */
package voiceapp.faceclip.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import voiceapp.faceclip.R
import voiceapp.faceclip.viewmodel.MainViewModel

class FragmentGalleryGridBinding private constructor(root: View) : LiveDataBinding(root) {
    val imagesRecyclerView: RecyclerView = root.findViewById(R.id.images_recycler_view)
    val percentageProgressbar: ProgressBar = root.findViewById(R.id.percentage_progressbar)

    var mainViewModel: MainViewModel? = null
        set(value) {
            field = value
            bindLiveData()
        }

    override fun bindLiveData() {
        // Shown only while the gallery scan runs: 0 is not started, 100 is done.
        observe(mainViewModel?.eventUpdateProgressBar) {
            // Null counts as 0, which hides the bar. For example, 50 shows it and 100 hides it
            // again, as MainScreenTest checks once the scan reaches 100.
            percentageProgressbar.showIf((it ?: 0) in 1..99)
        }
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentGalleryGridBinding(inflateRoot(inflater, R.layout.fragment_gallery_grid, parent, attachToParent))
    }
}
