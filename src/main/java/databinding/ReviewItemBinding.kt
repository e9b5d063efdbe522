/*
 * Inflates layout/review_item.xml, one review entry. It covers reviewer name, verified label, star
 * bar with rating text, date, title and description. It also covers a media block with its
 * RecyclerView and a more-media label, up and down vote buttons with counts, and a progress bar.
 * Every child is found through the local requireView helper, so a layout missing one fails at
 * inflation.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.qualaro.robin.R
import com.qualaro.widget.other.CustomRatingBar

/** View binding of layout/review_item.xml. */
class ReviewItemBinding private constructor(
    private val rootView: LinearLayout,
    val customerName: TextView,
    val verifiedBuyer: TextView,
    val ratingBar: CustomRatingBar,
    val ratingText: TextView,
    val reviewDate: TextView,
    val reviewTitle: TextView,
    val reviewDescription: TextView,
    val mediaLayout: LinearLayout,
    val mediaRecyclerView: RecyclerView,
    val moreMediaText: TextView,
    val votesLayout: LinearLayout,
    val upVoteButton: TextView,
    val upVoteCount: TextView,
    val downVoteButton: TextView,
    val downVoteCount: TextView,
    val reviewListProgressBar: ProgressBar
) : ViewBinding {

    /**
     * The entry's top LinearLayout; all exposed views are inside it.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ReviewItemBinding {
            // The inflater attaches the view to parent itself when attachToParent is true. A
            // non-null parent also gives the root LayoutParams from its layout_ attributes.
            val root = inflater.inflate(R.layout.review_item, parent, attachToParent)
            // Arguments follow the constructor order. A view of another class fails its cast as it
            // is passed, and the first missing id throws.
            return ReviewItemBinding(
                root as LinearLayout,
                root.requireView(R.id.customer_name),
                root.requireView(R.id.verified_buyer),
                root.requireView(R.id.rating_bar),
                root.requireView(R.id.rating_text),
                root.requireView(R.id.review_date),
                root.requireView(R.id.review_title),
                root.requireView(R.id.review_description),
                root.requireView(R.id.media_layout),
                root.requireView(R.id.media_recycler_view),
                root.requireView(R.id.more_media_text),
                root.requireView(R.id.votes_layout),
                root.requireView(R.id.up_vote_button),
                root.requireView(R.id.up_vote_count),
                root.requireView(R.id.down_vote_button),
                root.requireView(R.id.down_vote_count),
                root.requireView(R.id.review_list_progress_bar)
            )
        }

        /**
         * Turns the null that findViewById returns for an absent id into a NullPointerException
         * with the id's resource name.
         */
        private fun <T : View> View.requireView(id: Int): T =
            findViewById(id) ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
