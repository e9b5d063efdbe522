/*
 * Binds live-video products into cards with a heading, image, prices, discount, a buy or reserve
 * button and a wishlist heart. onBindViewHolder sets the heading for each position, loads the
 * image, shows the first variant's prices through bindPriceDisplay, styles the button from the
 * accent colour and hands the heart to bindWishlistButton. A heart tap runs onWishlistClick, which
 * rebuilds cartItem with fillCartItem and then adds it to or removes it from the wishlist. When
 * growaveEnabled is on and a user is signed in, it goes through WishlistApi first. A buy tap sets
 * the shared selectionFlag and calls onBuyButtonClick with the position.
 */
package live.products

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import api.WishlistApi
import app.text.BuyLabels
import app.text.ReservationLabels
import app.viewmodel.BlynkAnalyticsViewModel
import callback.BiCallback
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.qualaro.image.QualaroImageView
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.User2
import com.qualaro.robin.kotlin.customWidget.CustomTextView
import com.qualaro.robin.kotlin.CrashReporter
import com.qualaro.utils.CartAnalytics
import com.qualaro.utils.ColorUtils
import com.qualaro.utils.PriceFormatter
import com.qualaro.utils.TranslationUtils
import databinding.ProductItemBinding
import db.LiveAnalytics
import livevideo.LiveVideoResponse
import livevideo.Product
import livevideo.ProductVariant
import org.json.JSONObject
import com.qualaro.robin.R
import cart.CartChecks
import database.DbHelper
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * Each entry of products is dereferenced with !!, so a null entry makes its bind throw and be
 * logged. isOfflineProduct hides the headings and turns the title and price text white instead of
 * using accent styling.
 */
class ProductListAdapter(
    private val products: List<Product?>,
    val mContext: Context,
    private val currentProductIndex: Int,
    private val isOfflineProduct: Boolean,
    private val blynkAnalyticsViewModel: BlynkAnalyticsViewModel,
    private val liveVideoResponse: LiveVideoResponse,
    private val campaignId: String,
    private val onBuyButtonClick: BiCallback<Boolean, Int, Unit>
) : RecyclerView.Adapter<ProductListAdapter.ProductViewHolder>() {

    /**
     * The product of the latest wishlist tap. fillCartItem replaces it on each tap, and that tap's
     * wishlist callbacks keep the one it filled.
     */
    var cartItem = com.qualaro.model.Product()
        private set
    /**
     * Starts null and gets a new DbHelper on every bind; wishlist lookups and writes for all rows
     * use whichever instance the latest bind created.
     */
    var wishlistHelper: DbHelper? = null
        private set

    override fun getItemCount(): Int = products.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder =
        ProductViewHolder(
            ProductItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        try {
            // Only the first two positions carry headings: position 0 gets a red "featuring now"
            // heading with a divider, and position 1 gets a black list title without one. Offline
            // products hide both.
            when (position) {
                0 -> {
                    if (isOfflineProduct) {
                        holder.headingView.visibility = View.GONE
                        holder.dividerView.visibility = View.GONE
                    } else {
                        holder.headingView.visibility = View.VISIBLE
                        holder.headingView.text = TranslationUtils.translate(
                            "livevideo_page_label_featuring_now",
                            mContext.getString(R.string.blynk_label_product_sheet_featuring_now)
                        )
                        holder.headingView.setTextColor(Color.RED)
                        holder.dividerView.visibility = View.VISIBLE
                    }
                }
                1 -> {
                    if (isOfflineProduct) {
                        holder.headingView.visibility = View.GONE
                    } else {
                        holder.headingView.visibility = View.VISIBLE
                        holder.headingView.text = TranslationUtils.translate(
                            "livevideo_page_label_product_list_title",
                            mContext.getString(R.string.blynk_label_live_video_product_s_that_went_live_today)
                        )
                        holder.headingView.setTextColor(Color.BLACK)
                    }
                    holder.dividerView.visibility = View.GONE
                }
                else -> {
                    // Both views are hidden explicitly because this holder may be recycled from
                    // position 0 or 1, where they were shown.
                    holder.headingView.visibility = View.GONE
                    holder.dividerView.visibility = View.GONE
                }
            }
            holder.titleView.text = products[position]!!.title
            // The image is loaded only when the product has an image with a src; the corners are
            // rounded with a radius of 20.
            products[position]!!.image?.src?.let {
                holder.imageView.loadImage(
                    it,
                    RequestOptions.bitmapTransform(RoundedCorners(20))
                )
            }
            // OR-ing in the strike-through flag keeps the view's other paint flags, and repeated
            // binds leave it set.
            holder.retailPriceView.paintFlags =
                holder.retailPriceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            wishlistHelper = DbHelper(mContext)
            // variants!! throws when the list is null, which skips the rest of the bind. Only the
            // first variant's prices are shown. With an empty list bindPriceDisplay is not called,
            // so the price views keep whatever they held before.
            val options = products[position]!!.variants!!
            if (options.isNotEmpty()) {
                val firstItem = options[0]!!
                bindPriceDisplay(firstItem, holder)
            }
            // The listener captures the position as of this bind and forwards it to onBuyClick.
            holder.buyNowButton.setOnClickListener {
                onBuyClick(position, it)

            }

            if (isOfflineProduct) {
                holder.sellingPriceView.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.white
                    )
                )

                holder.titleView.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.white
                    )
                )
            } else {
                // The button's text colour is chosen to contrast with the accent background: black
                // on a light accent, white otherwise.
                applyAccentBackground(holder.addCartLayout)
                // If ACCENT_COLOR cannot be parsed, parseColor throws and the outer catch logs it,
                // which skips the button label and the wishlist binding below.
                if (ColorUtils.isLightColor(Color.parseColor(AppConstants.ACCENT_COLOR))) {
                    holder.buyNowButton.setTextColor(Color.BLACK)
                } else {
                    holder.buyNowButton.setTextColor(Color.WHITE)
                }
            }

            // A true reservationEnable gives the reserve label; false or missing response data
            // gives the buy label.
            holder.buyNowButton.text = if (liveVideoResponse.data?.reservationEnable == true) {
                TranslationUtils.translate(
                    ReservationLabels.reserveLabel(),
                    mContext.getString(R.string.blynk_btn_reservation_reserve)
                )
            } else {
                TranslationUtils.translate(
                    BuyLabels.buyLabel(),
                    mContext.getString(R.string.blynk_label_buy)
                )
            }

            // bindWishlistButton has its own try, so a failure there only affects the heart.
            bindWishlistButton(products[position]!!, holder, position)

        } catch (e: Exception) {
            CrashReporter.logException(e, true)
        }
    }

    /**
     * A product already in the wishlist has its heart animation played. Otherwise the animation is
     * cancelled and rewound to frame 0, so a recycled holder does not show a filled heart. The
     * click listener captures this product and position.
     */
    private fun bindWishlistButton(product: Product, holder: ProductViewHolder, position: Int) {
        try {
           if (CartChecks.isInWishlist(product.id.toString(), wishlistHelper)) {
                    holder.wishlistAnimation.playAnimation()
                } else {
                    holder.wishlistAnimation.cancelAnimation()
                    holder.wishlistAnimation.progress = 0f
                }

                holder.wishlistAnimation.setOnClickListener {
                    onWishlistClick(position, product, holder, it)
                }
        } catch (e: Exception) {
            CrashReporter.logException(e, true)
        }
    }

    /**
     * Wishlist membership is checked again at tap time, not taken from the bind. On the remote
     * path the local change, animation and toast happen only inside success(); failure() does
     * nothing, so the heart and the local wishlist stay as they were. Without the remote path the
     * change is made immediately.
     */
    private fun onWishlistClick(
        position: Int,
        product: Product,
        holder: ProductViewHolder,
        it: View,
    ) {
        // The request for a removal sends cartItem.productID, and the request for an addition
        // sends product.id.toString(). Both come from the same id, unless a null price stopped
        // fillCartItem before productID was set.
        val cartItem = fillCartItem(position)
        if (CartChecks.isInWishlist(product.id.toString(), wishlistHelper)) {
            if (AppConfig.growaveEnabled && User2.getCurrentUser() != null) {
                WishlistApi.removeFromWishlist(
                    cartItem.productID,
                    null,
                    object : WishlistApi.WishlistCallback {
                        override fun failure() {
                        }

                        override fun success() {
                            CartChecks.removeFromWishlist(cartItem, wishlistHelper, mContext)
                            holder.wishlistAnimation.cancelAnimation()
                            // Reloading the heart resource and setting progress 0 shows the empty
                            // heart again after the filled one.
                            holder.wishlistAnimation.setAnimation(R.raw.heart_anim_blynk)
                            holder.wishlistAnimation.progress = 0f
                            Toast.makeText(
                                mContext,
                                TranslationUtils.translate(
                                    "wishlist_page_item_removed_text",
                                    mContext.getString(R.string.blynk_label_item_removed_wishlist)
                                ),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    })
            } else {
                CartChecks.removeFromWishlist(cartItem, wishlistHelper, mContext)
                holder.wishlistAnimation.cancelAnimation()
                holder.wishlistAnimation.setAnimation(R.raw.heart_anim_blynk)
                holder.wishlistAnimation.progress = 0f
                Toast.makeText(
                    mContext,
                    TranslationUtils.translate(
                        "wishlist_page_item_removed_text",
                        mContext.getString(R.string.blynk_label_item_removed_wishlist)
                    ),
                    Toast.LENGTH_SHORT
                ).show()
            }
            // Removal analytics run right after the branch above, so on the remote path they fire
            // before the server answers and whether or not it succeeds.
            CartAnalytics.trackRemoval(cartItem, mContext)
            val mpItem = JSONObject()
            // JSONObject.put throws JSONException for non-finite numbers, such as a NaN price;
            // that is logged and the tap continues.
            try {
                mpItem.put("Name", cartItem.name)
                mpItem.put("App Name", AppConstants.APP_NAME)
                mpItem.put("price", cartItem.sellingPrice.toDouble())
            } catch (e: java.lang.Exception) {
                CrashReporter.logException(e, true)
            }
        } else {

            if (AppConfig.growaveEnabled && User2.getCurrentUser() != null) {
                WishlistApi.addToWishlist(
                    product.id.toString(),
                    null,
                    object : WishlistApi.WishlistCallback {
                        override fun failure() {
                        }

                        override fun success() {
                            CartChecks.addToWishlist(cartItem, wishlistHelper, mContext)
                            holder.wishlistAnimation.playAnimation()
                            Toast.makeText(
                                mContext,
                                TranslationUtils.translate(
                                    "wishlist_page_item_added_text",
                                    mContext.getString(R.string.blynk_label_item_added_wishlist)
                                ),
                                Toast.LENGTH_SHORT
                            ).show()
                            // The live-session event fires only after the server confirms, while
                            // CartAnalytics.trackAddition below runs as soon as the request is
                            // made.
                            LiveAnalytics.instance.trackAddToCart(
                                blynkAnalyticsViewModel,
                                liveVideoResponse,
                                cartItem,
                                campaignId,
                                LiveAnalytics.instance.getSessionId()
                            )
                        }

                    })
            } else {
                CartChecks.addToWishlist(cartItem, wishlistHelper, mContext)
                holder.wishlistAnimation.playAnimation()
                Toast.makeText(
                    mContext,
                    TranslationUtils.translate(
                        "wishlist_page_item_added_text",
                        mContext.getString(R.string.blynk_label_item_added_wishlist)
                    ),
                    Toast.LENGTH_SHORT
                ).show()
                LiveAnalytics.instance.trackAddToCart(
                    blynkAnalyticsViewModel,
                    liveVideoResponse,
                    cartItem,
                    campaignId,
                    LiveAnalytics.instance.getSessionId()
                )
            }
            // Addition analytics run on both paths straight after the branch, whatever the
            // request's outcome.
            CartAnalytics.trackAddition(cartItem, mContext)
            val mpItem = JSONObject()
            try {
                mpItem.put("Name", cartItem.name)
                mpItem.put("App Name", AppConstants.APP_NAME)
                mpItem.put("productId", cartItem.productID)
                mpItem.put("quantity", cartItem.quantity)
                mpItem.put("price", cartItem.sellingPrice.toDouble())
            } catch (e: java.lang.Exception) {
                CrashReporter.logException(e, true)
            }
        }
    }

    /**
     * A null compareAtPrice counts as 0. A null price throws at price!!, and the catch logs it
     * before any view is changed.
     */
    private fun bindPriceDisplay(
        item: ProductVariant,
        holder: ProductViewHolder
    ) {
        try {
            val mrp = item.compareAtPrice?.toFloat() ?: 0f
            val sellingPrice = item.price!!.toFloat()

            // The strike-through price and the discount are hidden unless compareAtPrice is a
            // real, higher price: equal, zero or lower all hide them.
            if (mrp == sellingPrice || mrp == 0f || mrp < sellingPrice) {
                holder.retailPriceView.visibility = View.GONE
                holder.discountView.visibility = View.GONE
            } else {
                val decimalFormat = DecimalFormat("#").apply {
                    roundingMode = RoundingMode.CEILING
                }

                holder.retailPriceView.visibility = View.VISIBLE
                holder.discountView.visibility = View.VISIBLE

                holder.retailPriceView.text = PriceFormatter.format(mrp)
                holder.sellingPriceView.text = PriceFormatter.format(sellingPrice)

                // Compute discount percentage
                var discount = ((mrp - sellingPrice) / mrp) * 100
                // With mrp 100 and price 75, the discount is (25 / 100) * 100 = 25, which is
                // passed to formatDiscount. The else branch is reached only when mrp is negative,
                // for example mrp -50 and price -80, which gives -60.
                if (discount > 0) {
                    holder.discountView.text = PriceFormatter.formatDiscount(discount)
                } else {
                    holder.retailPriceView.visibility = View.GONE
                    holder.discountView.visibility = View.GONE
                }
            }
            // Always set the selling price and hide options list
            holder.sellingPriceView.text = PriceFormatter.format(sellingPrice)
            // The nested options list is hidden in every bind that reaches this line.
            holder.optionsRecycler.visibility = View.GONE

        } catch (e: Exception) {
            CrashReporter.logException(e, true)
        }
    }


    /**
     * Gives the view a rectangle with a corner radius of 10 filled with the accent colour. An
     * unparseable colour is logged, and the view keeps its previous background.
     */
    private fun applyAccentBackground(view: View) {
        try {
            val shape = GradientDrawable().apply {
                cornerRadius = 10f
                setColor(Color.parseColor(AppConstants.ACCENT_COLOR))
            }

            view.background = shape
        } catch (e: Exception) {
            CrashReporter.logException(e, true)
        }
    }

    /**
     * Every variant overwrites the same fields, so cartItem ends up with the last variant's
     * values. With no variants the new cartItem stays empty. A null compareAtPrice counts as 0 and
     * a product without an image leaves imageUrl null; a null price throws partway through and
     * leaves the later fields empty. The new instance is returned.
     */
    private fun fillCartItem(position: Int): com.qualaro.model.Product {
        // A fresh instance is created before the loop, so no field from an earlier tap carries
        // over into this one.
        cartItem = com.qualaro.model.Product()
        try {
            val productItem = products[position]!!

            // A null variants list throws at !!, and the catch leaves the new, empty cartItem to
            // be returned.
            for (variant in productItem.variants?.iterator()!!) {
                cartItem.name = productItem.title
                cartItem.optionString = variant!!.id
                cartItem.optionTitle = variant.title
                cartItem.sku = variant.sku
                cartItem.availableQuantity = variant.inventoryQuantity
                // The wishlist item always has a quantity of 1, whatever the stock is.
                cartItem.quantity = 1
                cartItem.barcode = variant.barcode
                cartItem.retailPrice = variant.compareAtPrice?.toFloat() ?: 0f
                cartItem.sellingPrice = variant.price!!.toFloat()
                cartItem.productID = productItem.id.toString()
                cartItem.imageUrl = productItem.image?.src
                cartItem.vendor = productItem.vendor
                cartItem.handle = productItem.handle
            }

        } catch (e: Exception) {
            CrashReporter.logException(e, true)
        }
        return cartItem
    }

    /**
     * selectionFlag is true for live products and false for offline ones. It lives in the
     * companion object, so every adapter instance shares it, and other code reads it through
     * isSelectionFlag. The first callback argument is always false here.
     */
    private fun onBuyClick(position: Int, it: View) {
                selectionFlag = !isOfflineProduct
                onBuyButtonClick.invoke(false, position)

    }

    /**
     * Holds the card's views from the binding; headingView and dividerView are shown only at
     * positions 0 and 1.
     */
    class ProductViewHolder(binding: ProductItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val titleView: CustomTextView = binding.tvProductName
        val imageView: QualaroImageView = binding.imgProduct
        val optionsRecycler: RecyclerView = binding.rvOptions
        val sellingPriceView: CustomTextView = binding.tvSellingPrice
        val retailPriceView: CustomTextView = binding.tvRetailPrice
        val discountView: CustomTextView = binding.tvDiscount
        val buyNowButton: CustomTextView = binding.tvAddCartOrBuyNow
        val addCartLayout: LinearLayoutCompat = binding.llAddCartOrBuyNow
        val wishlistAnimation: LottieAnimationView = binding.lottieButtonMultiProductWishlist
        val headingView: CustomTextView = binding.tvItemHeading
        val dividerView: View = binding.featuredItemDivider
        private val cardView: CardView = binding.cardViewForImgProduct
    }

    /**
     * selectionFlag is a single value held for the whole process. It starts false and changes only
     * through onBuyClick or setSelectionFlag.
     */
    companion object {
        private var selectionFlag: Boolean = false

        fun isSelectionFlag(): Boolean {
            return selectionFlag
        }

        fun setSelectionFlag(flag: Boolean) {
            selectionFlag = flag
        }
    }
}
