/*
 * Shows each category Tab as a list item with an icon and a name, and leaves item count, click
 * handling and single selection to TabsAdapter. The base onBindViewHolder sets the row's selected
 * flag before it calls bind, so bind here only loads the icon and picks the name's weight from
 * that flag.
 */
package voiceapp.faceclip.control.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import com.bumptech.glide.Glide
import voiceapp.faceclip.R
import voiceapp.faceclip.databinding.ListItemTabCategoryBinding
import voiceapp.faceclip.model.Tab

class CategoriesAdapter(
    items: List<Tab>,
    onItemClickListener: (Tab, position: Int) -> Unit
) : TabsAdapter(items, onItemClickListener) {

    inner class CategoryViewHolder(
        private val binding: ListItemTabCategoryBinding,
        onItemClickListener: (Tab, position: Int) -> Unit
    ) : TabViewHolder(binding.root, onItemClickListener) {

        override fun bind(tab: Tab, position: Int) {
            super.bind(tab, position)

            binding.tab = tab

            // Requests the icon at the category tab image size dimension rather than at its full
            // resource size.
            Glide
                .with(binding.root)
                .load(tab.iconResId)
                .override(binding.root.resources.getDimension(R.dimen.tab_img_size_category).toInt())
                .into(binding.iconImg)
            // When a row is rebound after updateSelection, this switches its name between bold and
            // regular.
            if (binding.root.isSelected) {
                binding.nameTxt.typeface = Typeface.DEFAULT_BOLD
            } else {
                binding.nameTxt.typeface = Typeface.DEFAULT
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
        val binding = ListItemTabCategoryBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )

        return CategoryViewHolder(binding, onItemClickListener)
    }
}
