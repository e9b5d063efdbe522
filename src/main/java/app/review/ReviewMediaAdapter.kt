/*
 * Shows up to three of a review's files as center-cropped Glide thumbnails, with a play icon on
 * entries that have a video thumbnail. A tap reports the row's current adapter position to
 * callback, and the list given at construction is read on every bind.
 */
package app.review

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.qualaro.robin.kotlin.data.model.response.ReviewFile
import com.qualaro.utils.ColorUtils

import databinding.ItemReviewFileBinding

internal class ReviewMediaAdapter(
    private val context: Context,
    private val reviewFilesList: ArrayList<ReviewFile>,
    private val callback: (position: Int) -> Unit,
) : RecyclerView.Adapter<ReviewMediaAdapter.ReviewFileViewHolder>() {

    override fun onBindViewHolder(holder: ReviewFileViewHolder, position: Int) {
        // Any exception while binding is printed, and the row keeps whatever it showed before.
        try {
            val binding = holder.binding
            val reviewFile = reviewFilesList[position]

            val placeholder = ColorUtils.getPlaceholderImage()
            val requestOptions =
                RequestOptions().placeholder(placeholder)

            // A file with a non-empty videoSrc shows its videoThumbnail, and any other file shows
            // imageSrc. The play icon below checks videoThumbnail, not videoSrc.
            val src =
                if ((reviewFile.videoSrc?.length ?: 0) > 0) reviewFile.videoThumbnail else reviewFile.imageSrc
            // Load image
            Glide.with(context).load(src).transition(DrawableTransitionOptions.withCrossFade())
                .apply(requestOptions).centerCrop().into(binding.ivReviewFile)

            // Change visibility of video play icon
            binding.ivPlayVideo.visibility =
                if ((reviewFile.videoThumbnail?.length ?: 0) > 0) View.VISIBLE else View.GONE

            // On click, report the holder's current adapter position
            binding.ivReviewFile.setOnClickListener {
                // The position is read at tap time, so it follows later moves of the row rather
                // than the position it was bound at.
                callback(holder.absoluteAdapterPosition)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReviewFileViewHolder {
        val binding = ItemReviewFileBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ReviewFileViewHolder(binding)
    }

    /**
     * For example, 5 files give 3 rows, while 2 files give 2.
     */
    override fun getItemCount(): Int {
        // Return 3 if more than 3 otherwise return reviewFilesList.size
        return if (reviewFilesList.size <= 3) reviewFilesList.size else 3
    }

    class ReviewFileViewHolder(val binding: ItemReviewFileBinding): RecyclerView.ViewHolder(binding.root)

}
