/*
 * Inflates layout/product_item.xml, one product card. It shows a heading, an image in a card, a
 * name, and selling, retail and discount prices. It also has a RecyclerView of options, a Lottie
 * wishlist button, an add-to-cart or buy-now block with its label, and a divider view. All
 * children are resolved once by id when inflated, so a bound row can be refilled without searching
 * the tree again.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.airbnb.lottie.LottieAnimationView
import com.qualaro.image.QualaroImageView
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.customWidget.CustomTextView

/** View binding of layout/product_item.xml. */
class ProductItemBinding private constructor(
    private val rootView: LinearLayout,
    val tvItemHeading: CustomTextView,
    val cardViewForImgProduct: CardView,
    val imgProduct: QualaroImageView,
    val tvProductName: CustomTextView,
    val tvSellingPrice: CustomTextView,
    val tvRetailPrice: CustomTextView,
    val tvDiscount: CustomTextView,
    val rvOptions: RecyclerView,
    val lottieButtonMultiProductWishlist: LottieAnimationView,
    val llAddCartOrBuyNow: LinearLayoutCompat,
    val tvAddCartOrBuyNow: CustomTextView,
    val featuredItemDivider: View
) : ViewBinding {

    /**
     * The card's top LinearLayout, which contains every exposed view.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ProductItemBinding {
            // Passing parent without attaching gives the root LayoutParams from its layout_
            // attributes and keeps the returned view as the inflated LinearLayout.
            val root = inflater.inflate(R.layout.product_item, parent, false)
            // The attach is done by hand and skipped when parent is null, even if attachToParent
            // is true.
            if (attachToParent) parent?.addView(root)
            // Ids are resolved in constructor order with requireViewById, which throws on the
            // first one missing. Each found view is cast to its parameter's class as it is passed.
            return ProductItemBinding(
                root as LinearLayout,
                ViewCompat.requireViewById(root, R.id.tv_item_heading),
                ViewCompat.requireViewById(root, R.id.card_view_for_img_product),
                ViewCompat.requireViewById(root, R.id.img_product),
                ViewCompat.requireViewById(root, R.id.tv_product_name),
                ViewCompat.requireViewById(root, R.id.tv_selling_price),
                ViewCompat.requireViewById(root, R.id.tv_retail_price),
                ViewCompat.requireViewById(root, R.id.tv_discount),
                ViewCompat.requireViewById(root, R.id.rv_options),
                ViewCompat.requireViewById(root, R.id.lottie_button_multi_product_wishlist),
                ViewCompat.requireViewById(root, R.id.ll_add_cart_or_buy_now),
                ViewCompat.requireViewById(root, R.id.tv_add_cart_or_buy_now),
                ViewCompat.requireViewById(root, R.id.featured_item_divider)
            )
        }
    }
}
