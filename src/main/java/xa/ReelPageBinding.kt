/*
 * Binds one reel page's player and product views to typed fields in a single pass at inflation.
 * inflate inflates the page with no parent, casts its root to FrameLayout and finds each view
 * under it. A missing id throws NullPointerException with its resource name, so a layout that
 * loses an id fails as soon as a page is inflated.
 */
package xa

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.customWidget.CustomMaterialButton

/** View binding of layout/reel_page.xml. */
class ReelPageBinding private constructor(
    private val rootView: FrameLayout,
    val playerView: StyledPlayerView,
    val noProductView: LinearLayout,
    val imageView: ImageView,
    val titleText: TextView,
    val priceText: TextView,
    val buyButton: CustomMaterialButton
) : ViewBinding {

    /**
     * The page's root, which the caller attaches; it was inflated without a parent.
     */
    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ReelPageBinding {
            // No parent is given, so the root's layout_ attributes are not applied here.
            val root = inflater.inflate(R.layout.reel_page, null, false)
            // Each view's class must match its field type, or the cast fails with
            // ClassCastException.
            return ReelPageBinding(
                root as FrameLayout,
                root.requireView(R.id.player_view),
                root.requireView(R.id.no_product_view),
                root.requireView(R.id.image_view),
                root.requireView(R.id.title_text),
                root.requireView(R.id.price_text),
                root.requireView(R.id.buy_button)
            )
        }

        /**
         * Gives the same missing-view error as the other bindings, naming the id's resource.
         */
        private fun <T : View> View.requireView(id: Int): T =
            findViewById(id) ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
