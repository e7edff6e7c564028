/*
 * Holds the transformation screen's preview image, the category and filter lists, and the progress
 * bar. The bar's visibility follows the main model's lock event once mainViewModel and
 * lifecycleOwner are both set.
 */
package voiceapp.faceclip.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import voiceapp.faceclip.R
import voiceapp.faceclip.viewmodel.MainViewModel

class FragmentTransformationBinding private constructor(root: View) : LiveDataBinding(root) {
    val percentageProgressbar: ProgressBar = root.findViewById(R.id.percentage_progressbar)
    val previewImg: ImageView = root.findViewById(R.id.preview_img)
    val categoriesRecyclerView: RecyclerView = root.findViewById(R.id.categories_recycler_view)
    val filtersRecyclerView: RecyclerView = root.findViewById(R.id.filters_recycler_view)

    /**
     * Setting the model before the owner only stores it; the observer is added by whichever of the
     * two is set last.
     */
    var mainViewModel: MainViewModel? = null
        set(value) {
            field = value
            bindLiveData()
        }

    override fun bindLiveData() {
        // Shown while the UI is locked for the face check or a transformation.
        observe(mainViewModel?.eventLockUi) {
            // This is the same event MainActivity uses to lock the window, so the bar and the lock
            // appear together; null or false hides the bar.
            percentageProgressbar.showIf(it == true)
        }
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentTransformationBinding(inflateRoot(inflater, R.layout.fragment_transformation, parent, attachToParent))
    }
}
