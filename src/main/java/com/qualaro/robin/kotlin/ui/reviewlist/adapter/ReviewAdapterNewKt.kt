/*
 * Binds each review to a card showing the rating, a shortened customer name, title, expandable
 * content, verified badge, vote counts and a horizontal strip of images and videos. The reviews
 * list drives both the item count and the binding, and its reference can only be replaced inside
 * this class. Tapping a media item or the "+N More" label passes the review's image and video
 * lists to ReviewFragmentKt.openMediaGallery. The vote buttons build a vote type string from the
 * review's up and down flags and pass it, with the review id, to the voteReview callback supplied
 * by the caller.
 */
package com.qualaro.robin.kotlin.ui.reviewlist.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.model.response.Review
import com.qualaro.robin.kotlin.data.model.response.ReviewFile
import com.qualaro.robin.kotlin.ui.reviewlist.fragment.ReviewFragmentKt
import databinding.ReviewItemBinding
import review.ReadMoreHelper
import app.review.ReviewMediaAdapter

/**
 * voteReview is called with the review id, the vote type string and the review itself.
 */
class ReviewAdapterNewKt(
    val mContext: Context,
    private val voteReview: (String, String, Review) -> Unit,
    private val productId: String,

    ) : RecyclerView.Adapter<ReviewAdapterNewKt.ReviewViewHolder>() {

    /**
     * Callers can read and mutate this list but cannot assign a new one.
     */
    var reviews: MutableList<Review> = ArrayList()
        private set

    override fun onBindViewHolder(holder: ReviewViewHolder, position: Int) {
        val binding = holder.binding
        val review = reviews[position]

        // Any binding error is printed, and the row stays partly bound.
        try {
            binding.ratingText.text = review.rating.toString()
            // A null rating leaves the bar at zero.
            binding.ratingBar.score = review.rating?.toFloat() ?: 0.0f
            binding.reviewDate.text = review.date

            var name: String? = null
            if (review.customerName != null) {
                // Index of the first space, or -1 when the name has none.
                var spacePosition = -1
                for (i in 0 until review.customerName.length) {
                    if (review.customerName[i] == ' ') {
                        spacePosition = i
                        break
                    }
                }
                // Shorten to the first name plus the initial of the next word
                if (spacePosition > -1 && review.customerName.length > spacePosition + 2) {
                    // Example: "abc def" has its space at 3 and length 7 > 5, so substring(0, 5)
                    // gives "abc d" and the text becomes "abc d.".
                    name = review.customerName.substring(0, spacePosition + 2) + "."
                    binding.customerName.text = name
                } else {
                    // Reached for single-word names and for names like "abc d", whose length 5 is
                    // not greater than 5, so the full name is shown.
                    name = review.customerName
                    binding.customerName.text = name
                }
            }

            // Horizontal list of review media that does not scroll vertically
            val layoutManager = object : LinearLayoutManager(mContext, HORIZONTAL, false) {
                override fun canScrollVertically(): Boolean = false
            }
            // Title and votes are written only when present; with no else branch, those views keep
            // their previous text or layout default.
            if (review.title != null && review.title.length != 0) {
                binding.reviewTitle.text = review.title.toString()
            }
            if (review.content != null && review.content.isNotEmpty()) {
                binding.reviewDescription.visibility = View.VISIBLE
                binding.reviewDescription.text = review.content
                ReadMoreHelper.setReadMore(binding.reviewDescription, review.content, 3, true, null)
            } else {
                binding.reviewDescription.visibility = View.GONE
            }
            binding.verifiedBuyer.visibility =
                if (review.isVerifiedBuyer != null && review.isVerifiedBuyer == true) View.VISIBLE else View.GONE
            // The vote layout appears whenever votesUp is present.
            if (review.votesUp != null) {
                binding.votesLayout.visibility = View.VISIBLE
                binding.upVoteCount.text = review.votesUp.toString()
                binding.downVoteCount.text = review.votesDown.toString()
            }
            if ((review.images != null && review.images.isNotEmpty()) || (review.videos != null && review.videos.isNotEmpty())
            ) {
                binding.mediaLayout.visibility = View.VISIBLE
                // Images are added before videos, so a tapped position in the strip counts images
                // first when it is passed to the gallery.
                val list = ArrayList<ReviewFile>()
                if (review.images != null) {
                    for (image in review.images) {
                        list.add(ReviewFile(AppConstants.EMPTY_STRING, image, AppConstants.EMPTY_STRING))
                    }
                }

                if (review.videos != null) {
                    for (video in review.videos) {
                        // Video entries fill the first and third fields with src and thumbnail;
                        // image entries fill only the second.
                        list.add(ReviewFile(video?.src, AppConstants.EMPTY_STRING, video?.thumbnail))
                    }
                }
                // Example: 4 images and 2 videos give 6 entries, so the label reads "+3 More" and
                // opens the gallery at index 0.
                if (list.size > 3) {
                    binding.moreMediaText.text = "+" + (list.size - 3) + " More"
                    binding.moreMediaText.visibility = View.VISIBLE
                    binding.moreMediaText.setOnClickListener {
                        ReviewFragmentKt.openMediaGallery(
                            mContext,
                            review.images,
                            review.videos,
                            0
                        )
                    }
                } else {
                    binding.moreMediaText.visibility = View.GONE
                }
                binding.mediaRecyclerView.layoutManager = layoutManager
                // Tapping an item opens the gallery at that item's index in the combined
                // images-then-videos list.
                val adapter = ReviewMediaAdapter(
                    binding.mediaRecyclerView.context, list
                ) { position ->
                    ReviewFragmentKt.openMediaGallery(
                        mContext,
                        review.images,
                        review.videos,
                        position
                    )
                }
                binding.mediaRecyclerView.adapter = adapter
            } else {
                binding.mediaLayout.visibility = View.GONE
            }
            binding.reviewListProgressBar.visibility =
                if (reviews.size == position) View.VISIBLE else View.GONE

            // Vote type depends on the current flags: "upvote-cancel" if already upvoted,
            // "swap-to-upvote" if downvoted, otherwise "upvote".
            binding.upVoteButton.setOnClickListener { view ->
                if (review.isUpVoted) {
                    holder.voteType = "upvote-cancel"
                    review.isUpVoted = true
                } else if (review.isDownVoted) {
                    holder.voteType = "swap-to-upvote"
                } else {
                    holder.voteType = "upvote"
                }
                // No callback is made when the review has no id.
                if (review.id != null) voteReview.invoke(review.id, holder.voteType, review)
            }

            // Mirrors the upvote rules for downvotes; this handler leaves the review's flags
            // unchanged.
            binding.downVoteButton.setOnClickListener { view ->
                if (review.isDownVoted) {
                    holder.voteType = "downvote-cancel"
                } else if (review.isUpVoted) {
                    holder.voteType = "swap-to-downvote"
                } else {
                    holder.voteType = "downvote"
                }

                if (review.id != null) voteReview.invoke(review.id, holder.voteType, review)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return reviews.size
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView reuses a holder
     * only for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReviewViewHolder {
        val binding = ReviewItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ReviewViewHolder(binding)
    }

    inner class ReviewViewHolder(val binding: ReviewItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Set by a vote click handler just before voteReview is called; reading it before any
         * click throws.
         */
        lateinit var voteType: String
    }
}
