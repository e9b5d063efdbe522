/*
 * Inflates layout/bottom_sheet_coupons.xml without a parent. It holds the root LinearLayout with
 * its close button and the RecyclerView that lists coupons, both resolved once when inflated.
 */
package databinding

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.qualaro.robin.R

/** View binding of layout/bottom_sheet_coupons.xml, the low-code coupons sheet. */
class BottomSheetCouponsBinding private constructor(
    private val rootView: LinearLayout,
    val closeButton: ImageView,
    val recyclerView: RecyclerView
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): BottomSheetCouponsBinding {
            val root = inflater.inflate(R.layout.bottom_sheet_coupons, null, false)
            // Arguments must follow the constructor's order; a missing id throws from
            // requireViewById before any binding exists.
            return BottomSheetCouponsBinding(
                root as LinearLayout,
                ViewCompat.requireViewById(root, R.id.close_button),
                ViewCompat.requireViewById(root, R.id.recycler_view)
            )
        }
    }
}
