/*
 * Holds a list of Tabs and tracks at most one selected position, while concrete adapters supply
 * the view holders. A click updates the selection and then calls the listener. onBindViewHolder
 * sets the row's selected flag before bind so subclasses can style the row from it.
 */
package voiceapp.faceclip.control.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import voiceapp.faceclip.model.Tab

abstract class TabsAdapter(
    private val items: List<Tab>,
    internal val onItemClickListener: (Tab, position: Int) -> Unit
) : RecyclerView.Adapter<TabsAdapter.TabViewHolder>() {

    /**
     * -1 means that no tab is selected.
     */
    private var selectedPos = -1

    /**
     * Superclass of the view holders for the different types of Tab
     */
    abstract inner class TabViewHolder(
        itemView: View,
        private val onItemClickListener: (Tab, position: Int) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        open fun bind(tab: Tab, position: Int) {
            itemView.setOnClickListener {
                updateSelection(absoluteAdapterPosition)
                onItemClickListener(tab, position)
            }
        }
    }

    override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
        holder.itemView.isSelected = position == selectedPos
        holder.bind(items[position], position)
    }

    override fun getItemCount() = items.size

    /**
     * Refreshes the old row so that it rebinds as unselected.
     */
    fun resetSelection() {
        notifyItemChanged(selectedPos)
        selectedPos = -1
    }

    /**
     * Example: with row 2 selected, tapping row 5 refreshes row 2, stores 5 and refreshes row 5,
     * so only row 5 rebinds as selected.
     */
    fun updateSelection(position: Int) {
        notifyItemChanged(selectedPos)
        selectedPos = position
        notifyItemChanged(position)
    }
}
