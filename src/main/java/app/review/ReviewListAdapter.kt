/*
 * Binds a list of Review objects into RecyclerView rows built from ItemReviewBinding. Each row
 * gets text, a rating, vote counts, an optional comment block and one preview image or video
 * thumbnail loaded through Glide. Each bind also sets click handlers. The two view-more links open
 * ReviewDetailActivity with productId and the review id. The preview hands the review's images and
 * videos to onLoadImages. The vote layouts pick a vote type string from the review's vote flags
 * and pass it, with the id and the review, to voteReview.
 */
package app.review

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.customWidget.CustomTextView
import com.qualaro.robin.kotlin.data.model.response.Review
import com.qualaro.robin.kotlin.data.model.response.ReviewVideo
import com.qualaro.robin.kotlin.ui.reviewdetail.activity.ReviewDetailActivity
import com.qualaro.utils.ColorUtils
import com.qualaro.widget.other.AspectRatioImageView
import com.qualaro.widget.other.CustomRatingBar
import com.qualaro.widget.other.FontTextView

import callback.BiCallback


import databinding.ItemReviewBinding

/**
 * onLoadImages receives the tapped review's image list and its optional video list, and voteReview
 * receives the review id, the chosen vote type string and the review itself.
 */
internal class ReviewListAdapter(
    private val mContext: Context,
    private val onLoadImages: BiCallback<in List<String>, in List<ReviewVideo>?, Unit>,
    private val voteReview: Function3<in String, in String, in Review, Unit>,
    private val productId: String,
) :
    RecyclerView.Adapter<ReviewListAdapter.ReviewViewHolder>() {
    /**
     * Only this class can reassign the list, but callers can still change its contents.
     * getItemCount and onBindViewHolder both index it, so a change needs a matching RecyclerView
     * notify call.
     */
    var reviews = mutableListOf<Review>()
        private set

    /**
     * Caches the row's views from the binding once per holder. The binding fields forced with !!
     * throw a NullPointerException when the holder is built if any of them is null.
     */
    inner class ReviewViewHolder(view: ItemReviewBinding) : RecyclerView.ViewHolder(view.root) {
        val contentView: FontTextView = view.tvContent
        val viewMoreView: FontTextView = view.tvViewMore
        val commentViewMoreView: FontTextView = view.tvCommentViewMore
        val locationView: FontTextView = view.tvLocation
        val imageCountView: FontTextView = view.tvImageCount
        val customerNameView: FontTextView = view.tvCustomerName
        val dateView: FontTextView = view.tvDate
        val ratingBar: CustomRatingBar = view.ratingBar
        val reviewLayout: RelativeLayout = view.rlLayout
        val reviewImage: AspectRatioImageView = view.ivReviewImage
        val verifiedBuyerIcon: ImageView = view.ivVerifiedBuyer
        val cardLayout: CardView = view.cvLayout
        val loader: ProgressBar = view.reviewListLoader
        val upVotesView: CustomTextView = view.tvUpVotes!!
        val downVotesView: CustomTextView = view.tvDownVotes!!
        val upVoteLayout: LinearLayoutCompat = view.llUpVote!!
        val downVoteLayout: LinearLayoutCompat = view.llDownVote!!
        val commentContentView: CustomTextView = view.tvCommentContent!!
        val commentCustomerNameView: CustomTextView = view.tvCommentCustomerName!!
        val commentLayout: LinearLayout = view.llComment!!
        val voteCountLayout: LinearLayout = view.llVoteCount!!
        val playIcon: AppCompatImageView = view.ivPlayIcon!!
        /**
         * Holds the vote type chosen by the last tap on a vote layout and is always assigned in
         * the click handler before voteReview reads it.
         */
        lateinit var voteType: String
    }

    /**
     * Returning the position makes every row its own view type, so RecyclerView keeps a separate
     * holder pool per position instead of sharing holders between rows.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ReviewViewHolder, position: Int) {
        // The click listeners below capture this review instance, so a tap acts on the review that
        // was bound, not on a later lookup.
        val review = reviews[position]
        holder.viewMoreView.setOnClickListener {
            val intent = Intent(mContext, ReviewDetailActivity::class.java)
            intent.putExtra("productId", productId)
            intent.putExtra("reviewId", review.id)
            mContext.startActivity(intent)
        }
        holder.commentViewMoreView.setOnClickListener {
            val intent = Intent(mContext, ReviewDetailActivity::class.java)
            intent.putExtra("productId", productId)
            intent.putExtra("reviewId", review.id)
            mContext.startActivity(intent)
        }
        // If any forced non-null field (read_more, content, location, rating, images) is null, the
        // exception ends the rest of this block for the row and only a stack trace is printed. The
        // click listeners after the block are still set.
        try {
            // This has no else branch, so the view-more link is only ever switched on here.
            if (review.read_more!!) {
                holder.viewMoreView.visibility = View.VISIBLE
            }
            holder.dateView.text = review.date
            if (review.content!!.isEmpty()) {
                holder.contentView.visibility = View.GONE
            } else {
                holder.contentView.text = review.content
                holder.contentView.visibility = View.VISIBLE
            }
            if (review.location!!.isEmpty()) {
                holder.locationView.visibility = View.GONE
            } else {
                holder.locationView.text = review.location
                holder.locationView.visibility = View.VISIBLE
            }
            holder.customerNameView.text = review.customerName
            holder.ratingBar.score = review.rating!!

            if (position == reviews.size) holder.loader.visibility = View.VISIBLE
            else holder.loader.visibility = View.GONE


            // The vote counts block is shown only when votesUp is present, and votesDown is
            // written through toString without its own check.
            if (review.votesUp != null) {
                holder.voteCountLayout.visibility = View.VISIBLE
                holder.upVotesView.text = review.votesUp.toString()
                holder.downVotesView.text = review.votesDown.toString()
            }
            if (review.comment != null) {
                holder.commentLayout.visibility = View.VISIBLE
                holder.commentContentView.text = review.comment?.content
                holder.commentCustomerNameView.text = review.comment?.customer_name
                if (review.comment?.read_more == true) {
                    holder.commentViewMoreView.visibility = View.VISIBLE
                }
            }

            if (review.isVerifiedBuyer == true) {
                holder.verifiedBuyerIcon.visibility = View.VISIBLE
            }

            // Show review image or video
            try {
                // Because of &&, videos is read only when images is empty. A null in either forced
                // field throws into the catch below, which also hides the layout.
                if (review.images!!.isEmpty() && review.videos!!.isEmpty()) {
                    holder.reviewLayout.visibility = View.GONE
                } else {
                    try {
                        // Handle video in review
                        if (review.aspectRatio != null) {
                            holder.reviewImage.isAspectRatioEnabled = true
                            holder.reviewImage.aspectRatio = review.aspectRatio!!
                            if (!review.videos.isNullOrEmpty()) {
                                holder.reviewImage.aspectRatio = 0.8f
                                holder.playIcon.visibility = View.VISIBLE
                            } else {
                                holder.playIcon.visibility = View.GONE
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    val placeholder = ColorUtils.getPlaceholderImage()
                    val requestOptions =
                        RequestOptions().placeholder(placeholder)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .priority(Priority.HIGH)

                    // Prefers the first image. For example, with no images and one video, the
                    // video's thumbnail URL is loaded instead.
                    val reviewImage = if (review.images.isEmpty()) {
                        review.videos?.get(0)?.thumbnail
                    } else {
                        review.images[0]
                    }
                    // Loads the chosen URL with a cross-fade, the shared placeholder, full disk
                    // caching and high priority.
                    Glide.with(mContext).load(reviewImage)
                        .transition(DrawableTransitionOptions.withCrossFade()).apply(requestOptions)
                        .into(holder.reviewImage)

                }
            } catch (e: Exception) {
                e.printStackTrace()
                holder.reviewLayout.visibility = View.GONE
            }
            // For example, 3 images give "+2" followed by the str_more string, while 0 or 1 image
            // hides the count card.
            if (review.images!!.size > 1) {
                holder.imageCountView.text = "+" + (review.images.size - 1) + mContext.resources.getString(
                    R.string.str_more)
            } else {
                holder.cardLayout.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Hand the review's images and videos to the callback on click
        holder.reviewImage.setOnClickListener {
            // The || stops at a non-empty images list, so videos is read only when there are no
            // images.
            if (review.images!!.isNotEmpty() || review.videos!!.isNotEmpty())
                onLoadImages.invoke(review.images, review.videos)
        }

        // An existing upvote gives "upvote-cancel", an existing downvote gives "swap-to-upvote",
        // and otherwise "upvote". voteReview is called only when the review has an id.
        holder.upVoteLayout.setOnClickListener {
            if (review.isUpVoted) {
                holder.voteType = "upvote-cancel"
                review.isUpVoted = true
            } else if (review.isDownVoted) {
                holder.voteType = "swap-to-upvote"
            } else {
                holder.voteType = "upvote"
            }
            review.id?.let { id ->
                voteReview.invoke(id, holder.voteType, review)
            }
        }

        // This mirrors the upvote handler: "downvote-cancel", "swap-to-downvote" or "downvote",
        // depending on the current flags.
        holder.downVoteLayout.setOnClickListener {
            if (review.isDownVoted) {
                holder.voteType = "downvote-cancel"
            } else if (review.isUpVoted) {
                holder.voteType = "swap-to-downvote"
            } else {
                holder.voteType = "downvote"
            }
            review.id?.let { id ->
                voteReview.invoke(id, holder.voteType, review)
            }
        }
    }

    override fun getItemCount(): Int {
        return reviews.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReviewViewHolder {
        // Inflated with attachToRoot false, because RecyclerView attaches the row view itself.
        val binding = ItemReviewBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ReviewViewHolder(binding)
    }
}
