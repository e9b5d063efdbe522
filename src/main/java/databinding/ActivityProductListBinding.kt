/*
 * Inflates layout/activity_product_list.xml once and keeps its root LinearLayout together with the
 * home, share, search and cart image views, all looked up by id at inflate time.
 */
package databinding

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.qualaro.robin.R

/** View binding of layout/activity_product_list.xml. */
class ActivityProductListBinding private constructor(
    private val rootView: LinearLayout,
    val homeButton: ImageView,
    val shareButton: ImageView,
    val searchButton: ImageView,
    val cartButton: ImageView
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityProductListBinding {
            // With no parent, the root's layout_ attributes produce no LayoutParams; whoever adds
            // the root supplies them.
            val root = inflater.inflate(R.layout.activity_product_list, null, false)
            // requireViewById throws instead of returning null, so a layout lacking any of these
            // ids fails here rather than later.
            return ActivityProductListBinding(
                root as LinearLayout,
                ViewCompat.requireViewById(root, R.id.home_button),
                ViewCompat.requireViewById(root, R.id.share_button),
                ViewCompat.requireViewById(root, R.id.search_button),
                ViewCompat.requireViewById(root, R.id.cart_button)
            )
        }
    }
}
