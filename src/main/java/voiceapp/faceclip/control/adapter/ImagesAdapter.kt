/*
 * Shows a list of image Uris as rounded, cropped thumbnails and reports which one is tapped.
 * Unlike the tab adapters, it keeps no selection state. Each bind loads the Uri through Glide and
 * sets a click listener that hands that same Uri back to the caller.
 */
package voiceapp.faceclip.control.adapter

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import voiceapp.faceclip.R
import voiceapp.faceclip.databinding.ListItemImageBinding

class ImagesAdapter(
    private val items: List<Uri>,
    private val onImageClickListener: (imageUri: Uri) -> Unit
) : RecyclerView.Adapter<ImagesAdapter.ImageViewHolder>() {

    class ImageViewHolder(
        private val binding: ListItemImageBinding,
        private val onImageClickListener: (imageUri: Uri) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(uri: Uri) {
            // override(500) asks Glide for a 500 by 500 px target, so large photos are decoded at
            // thumbnail size before the crop and the corner rounding.
            Glide
                .with(binding.root)
                .load(uri)
                .override(500)
                .transform(
                    CenterCrop(),
                    RoundedCorners(binding.root.resources.getDimension(R.dimen.img_corner_radius).toInt())
                )
                .into(binding.imageView)
            // The listener is replaced on every bind, so a recycled holder reports the Uri it
            // currently shows.
            binding.imageView.setOnClickListener { onImageClickListener(uri) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImagesAdapter.ImageViewHolder {
        val binding = ListItemImageBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )

        return ImageViewHolder(binding, onImageClickListener)
    }

    override fun onBindViewHolder(holder: ImagesAdapter.ImageViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount() = items.size
}
