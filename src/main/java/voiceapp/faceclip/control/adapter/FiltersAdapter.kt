/*
 * Shows each filter Tab as a cropped, rounded thumbnail with a name, built on TabsAdapter's click
 * and single-selection logic. The base adapter marks the row selected before it calls bind. Bind
 * then turns that flag into the filter look: which of two marker views shows and whether the name
 * is bold.
 */
package voiceapp.faceclip.control.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import voiceapp.faceclip.R
import voiceapp.faceclip.databinding.ListItemTabFilterBinding
import voiceapp.faceclip.model.Tab

class FiltersAdapter(
    items: List<Tab>,
    onItemClickListener: (Tab, position: Int) -> Unit
) : TabsAdapter(items, onItemClickListener) {

    inner class FilterViewHolder(
        private val binding: ListItemTabFilterBinding,
        onItemClickListener: (Tab, position: Int) -> Unit
    ) : TabViewHolder(binding.root, onItemClickListener) {

        override fun bind(tab: Tab, position: Int) {
            super.bind(tab, position)

            binding.tab = tab

            // CenterCrop runs before RoundedCorners, so the corners are rounded on the already
            // cropped image.
            Glide
                .with(binding.root)
                .load(tab.iconResId)
                .transform(
                    CenterCrop(),
                    RoundedCorners(binding.root.resources.getDimension(R.dimen.img_corner_radius).toInt())
                )
                .into(binding.iconImg)
            // Selected rows swap topView for bottomView and bold the name. Both branches set all
            // three views, so a recycled holder does not keep the previous row's look.
            if (binding.root.isSelected) {
                binding.topView.visibility = View.GONE
                binding.bottomView.visibility = View.VISIBLE
                binding.nameTxt.typeface = Typeface.DEFAULT_BOLD
            } else {
                binding.topView.visibility = View.VISIBLE
                binding.bottomView.visibility = View.GONE
                binding.nameTxt.typeface = Typeface.DEFAULT
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
        val binding = ListItemTabFilterBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )

        return FilterViewHolder(binding, onItemClickListener)
    }
}
