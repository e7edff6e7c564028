package voiceapp.faceclip.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner

/**
 * Inflates the layout unattached and adds it to the parent only when asked, so the returned view is
 * always the layout's root.
 */
internal fun inflateRoot(
    inflater: LayoutInflater,
    @LayoutRes layoutId: Int,
    parent: ViewGroup?,
    attachToParent: Boolean
): View {
    val root = inflater.inflate(layoutId, parent, false)
    if (attachToParent) parent?.addView(root)
    return root
}

/**
 * Base of the bindings whose variables hold LiveData, as a generated ViewDataBinding: they observe
 * once both the variable and lifecycleOwner are set, in either order.
 */
abstract class LiveDataBinding(val root: View) {
    var lifecycleOwner: LifecycleOwner? = null
        set(value) {
            field = value
            bindLiveData()
        }

    /** Called whenever a variable or lifecycleOwner is set. */
    protected abstract fun bindLiveData()

    protected fun <T> observe(liveData: LiveData<T>?, onChanged: (T?) -> Unit) {
        val owner = lifecycleOwner
        if (owner != null && liveData != null) liveData.observe(owner) { onChanged(it) }
    }
}

internal fun View.showIf(condition: Boolean) {
    visibility = if (condition) View.VISIBLE else View.GONE
}
