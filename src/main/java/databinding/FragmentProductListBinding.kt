/*
 * Inflates layout/fragment_product_list.xml with a FrameLayout root. It exposes the product list
 * screen's custom views for search header, sort and filter, saved searches, shimmer placeholder
 * and loading, plus the product RecyclerView and a plain progress overlay view. All of them are
 * resolved once at inflate time, so later access is a field read.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.ui.productlist.view.LoadingView
import com.qualaro.robin.kotlin.ui.productlist.view.SavedSearchView
import com.qualaro.robin.kotlin.ui.productlist.view.SearchHeaderView
import com.qualaro.robin.kotlin.ui.productlist.view.ShimmerLayout
import com.qualaro.robin.kotlin.ui.productlist.view.SortFilterView

/** View binding of layout/fragment_product_list.xml. */
class FragmentProductListBinding private constructor(
    private val rootView: FrameLayout,
    val searchHeaderView: SearchHeaderView,
    val sortFilterView: SortFilterView,
    val savedSearchView: SavedSearchView,
    val shimmerLayout: ShimmerLayout,
    val productRecyclerView: RecyclerView,
    val loadingView: LoadingView,
    val progressOverlay: View
) : ViewBinding {

    /**
     * The FrameLayout holding every exposed view.
     */
    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FragmentProductListBinding {
            // No parent is given, so the root's own layout_ attributes give it no LayoutParams
            // until a caller adds it somewhere.
            val root = inflater.inflate(R.layout.fragment_product_list, null, false)
            // The custom view classes must match the layout's tags, since each looked-up view is
            // cast to its parameter type here; a missing id throws from requireViewById.
            return FragmentProductListBinding(
                root as FrameLayout,
                ViewCompat.requireViewById(root, R.id.search_header_view),
                ViewCompat.requireViewById(root, R.id.sort_filter_view),
                ViewCompat.requireViewById(root, R.id.saved_search_view),
                ViewCompat.requireViewById(root, R.id.shimmer_layout),
                ViewCompat.requireViewById(root, R.id.product_recycler_view),
                ViewCompat.requireViewById(root, R.id.loading_view),
                ViewCompat.requireViewById(root, R.id.progress_overlay)
            )
        }
    }
}
