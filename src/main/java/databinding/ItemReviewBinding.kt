/*
 * Inflates layout/item_review.xml, one review row. It holds the reviewer, verified badge, rating,
 * date, location and text with a view-more link. It also holds a media preview with play icon and
 * image count, the up and down vote blocks, one comment's name and text, and a loading spinner.
 * All of these are looked up once with the local requireView helper so that a row can be filled
 * without further searches.
 */
package databinding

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
import androidx.viewbinding.ViewBinding
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.customWidget.CustomTextView
import com.qualaro.widget.other.AspectRatioImageView
import com.qualaro.widget.other.CustomRatingBar
import com.qualaro.widget.other.FontTextView

/** View binding of layout/item_review.xml. */
class ItemReviewBinding private constructor(
    private val rootView: LinearLayout,
    val tvCustomerName: FontTextView,
    val ivVerifiedBuyer: ImageView,
    val ratingBar: CustomRatingBar,
    val tvDate: FontTextView,
    val tvLocation: FontTextView,
    val tvContent: FontTextView,
    val tvViewMore: FontTextView,
    val rlLayout: RelativeLayout,
    val ivReviewImage: AspectRatioImageView,
    val ivPlayIcon: AppCompatImageView,
    val cvLayout: CardView,
    val tvImageCount: FontTextView,
    val llVoteCount: LinearLayout,
    val llUpVote: LinearLayoutCompat,
    val tvUpVotes: CustomTextView,
    val llDownVote: LinearLayoutCompat,
    val tvDownVotes: CustomTextView,
    val llComment: LinearLayout,
    val tvCommentCustomerName: CustomTextView,
    val tvCommentContent: CustomTextView,
    val tvCommentViewMore: FontTextView,
    val reviewListLoader: ProgressBar
) : ViewBinding {

    /**
     * The row's top LinearLayout; every exposed view lies inside it.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemReviewBinding {
            // Here the inflater itself adds the view to parent when attachToParent is true, unlike
            // the bindings that call addView afterwards. A non-null parent also supplies
            // LayoutParams for the root's layout_ attributes.
            val root = inflater.inflate(R.layout.item_review, parent, attachToParent)
            // Arguments must follow the constructor order. The first missing id throws, and a view
            // of the wrong class fails the cast as it is passed in, so no partly built binding is
            // returned.
            return ItemReviewBinding(
                root as LinearLayout,
                root.requireView(R.id.tv_customer_name),
                root.requireView(R.id.iv_verified_buyer),
                root.requireView(R.id.rating_bar),
                root.requireView(R.id.tv_date),
                root.requireView(R.id.tv_location),
                root.requireView(R.id.tv_content),
                root.requireView(R.id.tv_view_more),
                root.requireView(R.id.rl_layout),
                root.requireView(R.id.iv_review_image),
                root.requireView(R.id.iv_play_icon),
                root.requireView(R.id.cv_layout),
                root.requireView(R.id.tv_image_count),
                root.requireView(R.id.ll_vote_count),
                root.requireView(R.id.ll_up_vote),
                root.requireView(R.id.tv_up_votes),
                root.requireView(R.id.ll_down_vote),
                root.requireView(R.id.tv_down_votes),
                root.requireView(R.id.ll_comment),
                root.requireView(R.id.tv_comment_customer_name),
                root.requireView(R.id.tv_comment_content),
                root.requireView(R.id.tv_comment_view_more),
                root.requireView(R.id.review_list_loader)
            )
        }

        /**
         * findViewById returns null for an absent id; this throws a NullPointerException naming
         * the id's resource so the broken layout is easy to find.
         */
        private fun <T : View> View.requireView(id: Int): T =
            findViewById(id) ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
