/*
 * Inflates layout/item_review_file.xml, one review media tile. A FrameLayout stacks the file image
 * under a play-video icon, and both are looked up once and checked by the local requireView
 * helper.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewbinding.ViewBinding
import com.qualaro.robin.R

/** View binding of layout/item_review_file.xml. */
class ItemReviewFileBinding private constructor(
    private val rootView: FrameLayout,
    val ivReviewFile: ImageView,
    val ivPlayVideo: ImageView
) : ViewBinding {

    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemReviewFileBinding {
            // With attachToParent set, the inflater adds the view to parent itself; parent also
            // supplies the root's LayoutParams.
            val root = inflater.inflate(R.layout.item_review_file, parent, attachToParent)
            return ItemReviewFileBinding(
                root as FrameLayout,
                root.requireView(R.id.iv_review_file),
                root.requireView(R.id.iv_play_video)
            )
        }

        /**
         * Throws a NullPointerException with the id's resource name instead of letting a null view
         * through.
         */
        private fun <T : View> View.requireView(id: Int): T =
            findViewById(id) ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
