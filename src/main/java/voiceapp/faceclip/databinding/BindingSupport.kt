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
 * Observes the LiveData once both it and the owner are set; bindings call this from both setters,
 * so the variable and lifecycleOwner may be set in either order.
 */
internal fun <T> observeWhenSet(owner: LifecycleOwner?, liveData: LiveData<T>?, onChanged: (T?) -> Unit) {
    if (owner != null && liveData != null) liveData.observe(owner) { onChanged(it) }
}

internal fun View.showIf(condition: Boolean) {
    visibility = if (condition) View.VISIBLE else View.GONE
}
