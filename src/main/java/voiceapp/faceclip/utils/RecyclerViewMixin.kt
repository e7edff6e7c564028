/*
 * Adds a custom divider to a RecyclerView and scrolls an item to the horizontal center.
 */
package voiceapp.faceclip.utils

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.addItemDecoration(orientation: Int, dividerDrawableResId: Int) {
    val decoration = DividerItemDecoration(context, orientation)
    // If the drawable cannot be loaded, the decoration keeps its default divider.
    AppCompatResources.getDrawable(context, dividerDrawableResId)?.let {
        decoration.setDrawable(it)
    }
    addItemDecoration(decoration)
}

fun RecyclerView.centerScrollToPosition(position: Int) {
    // Assumes a visible first child as wide as the target item. A width of 1080 and a child of 300
    // give an offset of 390, which centers the item.
    val emptySpaceWidth = (measuredWidth - getChildAt(0).width) / 2
    val layoutManager = layoutManager as LinearLayoutManager
    layoutManager.scrollToPositionWithOffset(position, emptySpaceWidth)
}
