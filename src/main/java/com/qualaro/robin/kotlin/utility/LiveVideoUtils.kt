/*
 * Turns a live video product and a chosen option title into a cart Product, and reports the
 * product's prices and button state through caller callbacks. It also switches the buy, view-cart
 * and sold-out views, formats price ranges and reservation times, adds items to the cart with a
 * toast, and debounces clicks. Everything lives in the companion object, so its state is shared by
 * every caller in the process. That state is the last built product, scratch values for the price
 * range, the current toast and the last click time. addProductToCart shows its toast through
 * showAddedToCartToast, which cancels the toast stored by the previous call before showing a new
 * one.
 */
package com.qualaro.robin.kotlin.utility

import cart.CartChecks
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import app.text.ReservationLabels
import com.qualaro.model.AppConstants
import com.qualaro.model.Product
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.utils.PriceFormatter
import com.qualaro.utils.TranslationUtils
import java.math.RoundingMode
import java.text.DecimalFormat
import logging.CheckoutSource
import org.json.JSONObject
import com.qualaro.robin.R
import databinding.ToastCartBinding

class LiveVideoUtils {

    companion object {

        /**
         * Holds the most recently shown cart toast so the next call to showAddedToCartToast can
         * cancel it before showing another.
         */
        private var toast: Toast? = null

        fun setToast(toast: Toast?) {
            LiveVideoUtils.toast = toast
        }

        /**
         * Replaced with a new Product at the start of each buildSelectedProduct call, so a Product
         * returned earlier is not changed by later calls.
         */
        private var selectedProduct: Product = Product()
        /**
         * Scratch state for computePriceRange. It survives between calls, which is why a failed
         * call can still return an earlier result.
         */
        private var variantPrices = ArrayList<Float>()
        private var maxPriceText: String? = null
        private var maxPrice : Float? = null
        private var minPriceText: String? = null
        private var minPrice : Float? = null
        private var priceRangeText: String? = null

        /**
         * Fills selectedProduct and drives the UI through callbacks: onDisplayPrice gets the
         * selling price, the retail price and the discount, with "" for the last two when there is
         * no discount. onShowButton gets four flags: (true,false,false,false) for stock above
         * zero, (false,true,false,false) for zero or less, (false,false,true,false) for
         * reservation items and (false,false,false,true) for a variant that does not match.
         */
        fun buildSelectedProduct(
            optionTitle: String,
            productItem: livevideo.Product,
            campaignId: String,
            onUpdateProductImage: (String) -> Unit,
            onDisplayPrice: (String, String, String) -> Unit,
            onShowButton: (Boolean, Boolean, Boolean, Boolean) -> Unit
        ): Product {
            try {
                // Resetting first means that after any exception the returned object holds only
                // fields set during this call.
                selectedProduct = Product()
                selectedProduct.name = productItem.title
                selectedProduct.productID = productItem.id.toString()
                if (productItem.image != null) {
                    // If image is present but its src is null, this throws into the outer catch
                    // before vendor, attributes or variants are set.
                    selectedProduct.imageUrl = productItem.image!!.src!!
                }
                selectedProduct.vendor = productItem.vendor
                if (selectedProduct.customAttributes == null) {
                    selectedProduct.customAttributes = JSONObject()
                }
                if (campaignId.isNotEmpty()) {
                    selectedProduct.customAttributes.put("campaign_id", campaignId)
                }

                val variants = productItem.variants

                // A null variants list throws here and is logged by the outer catch. An empty list
                // takes the product-level path below.
                if (variants!!.isEmpty()) {

                    selectedProduct.optionString = productItem.optionString
                    selectedProduct.optionTitle = productItem.optionTitle
                    selectedProduct.sku = productItem.sku
                    selectedProduct.availableQuantity = productItem.availableQuantity
                    selectedProduct.quantity = 1
                    selectedProduct.barcode = productItem.barcode
                    selectedProduct.retailPrice = productItem.retailPrice!!.toFloat()
                    selectedProduct.sellingPrice = productItem.sellingPrice!!.toFloat()
                    selectedProduct.handle = productItem.handle


                    val retailPrice = selectedProduct.retailPrice!!
                    val sellingPrice = selectedProduct.sellingPrice!!

                    // Only the selling price is shown when there is no real markdown, for example
                    // retail 0 or retail 30 with selling 40.
                    if (retailPrice == sellingPrice || retailPrice == 0f || retailPrice < sellingPrice) {
                        val formattedSellingPrice = PriceFormatter.getFormattedCurrency(sellingPrice)
                        onDisplayPrice(formattedSellingPrice, "", "")
                    } else {
                        val df = DecimalFormat("#").apply {
                            roundingMode = RoundingMode.CEILING
                        }

                        val priceDifference = (retailPrice - sellingPrice)
                        // For example, retail 50 and selling 40 give 10 / 50 * 100 = 20.
                        val discountPercent: Float = priceDifference / retailPrice * 100

                        if (discountPercent > 0) {
                            val formattedSellingPrice = PriceFormatter.getFormattedCurrency(sellingPrice)
                            val formattedRetailPrice = PriceFormatter.getFormattedCurrency(retailPrice)
                            val formattedDiscountPercent = PriceFormatter.getFormattedDiscount(discountPercent)
                            onDisplayPrice(formattedSellingPrice, formattedRetailPrice, formattedDiscountPercent)

                        } else {
                            val formattedSellingPrice = PriceFormatter.getFormattedCurrency(sellingPrice)
                            onDisplayPrice(formattedSellingPrice, "", "")
                        }
                    }
                    // The reservation check comes before the stock check, so a reservation item
                    // shows its own state whatever its quantity.
                    if (CartChecks.isReservationItem(selectedProduct)) {
                        onShowButton(false, false, true, false)
                    } else {
                        // A null availableQuantity throws here, after the price has already been
                        // sent to onDisplayPrice.
                        if (selectedProduct.availableQuantity!! <= 0) {
                            onShowButton(false, true, false, false)
                        } else {
                            onShowButton(true, false, false, false)
                        }
                    }
                } else {
                    selectedProduct.handle = productItem.handle
                    i@ for (variant in productItem.variants!!) {

                        variant!!
                        // Matches by exact variant title. Only the first matching variant is used
                        // because of the break at the end.
                        if (optionTitle == variant.title!!) {
                            selectedProduct.optionString = variant.id
                            selectedProduct.optionTitle = variant.title
                            selectedProduct.sku = variant.sku
                            selectedProduct.availableQuantity = variant.inventoryQuantity
                            selectedProduct.quantity = 1
                            selectedProduct.barcode = variant.barcode
                            // Without compareAtPrice, retailPrice keeps whatever value the new
                            // Product started with.
                            if (variant.compareAtPrice != null) {
                                selectedProduct.retailPrice =
                                    variant.compareAtPrice!!.toFloat()
                            }
                            selectedProduct.sellingPrice = variant.price!!.toFloat()

                            try {
                                // There is no break, so when several images share the variant's
                                // imageId the last one sets imageUrl. Each image has its own try,
                                // so a null entry is logged and the loop goes on.
                                for (image in productItem.images!!) {
                                    try {
                                        image!!
                                        if (image.id.toString() == variant.imageId) {
                                            image.src?.let { onUpdateProductImage(it) }
                                            selectedProduct.imageUrl = image.src
                                        }

                                    } catch (e: Exception) {
                                        MyApplicationKt.logException(e, true)
                                    }
                                }

                            } catch (e: Exception) {
                                MyApplicationKt.logException(e, true)
                            }
                            try {
                                // A missing compareAtPrice leaves 0f, which always takes the
                                // single-price branch below.
                                var retailPrice = 0f
                                if (variant.compareAtPrice != null) {
                                    retailPrice = variant.compareAtPrice!!.toFloat()
                                }

                                val sellingPrice = variant.price!!.toFloat()

                                if (retailPrice == sellingPrice || retailPrice == 0f || retailPrice < sellingPrice) {
                                    val formattedSellingPrice = PriceFormatter.getFormattedCurrency(sellingPrice)
                                    onDisplayPrice(formattedSellingPrice, "", "")
                                }else {
                                    val df = DecimalFormat("#").apply {
                                        roundingMode = RoundingMode.CEILING
                                    }

                                    val priceDifference = (retailPrice - sellingPrice)
                                    val discountPercent: Float = priceDifference / retailPrice * 100

                                    if (discountPercent > 0) {
                                        val formattedSellingPrice = PriceFormatter.getFormattedCurrency(sellingPrice)
                                        val formattedRetailPrice = PriceFormatter.getFormattedCurrency(retailPrice)
                                        val formattedDiscountPercent = PriceFormatter.getFormattedDiscount(discountPercent)
                                        onDisplayPrice(formattedSellingPrice, formattedRetailPrice, formattedDiscountPercent)

                                    } else {
                                        val formattedSellingPrice = PriceFormatter.getFormattedCurrency(sellingPrice)
                                        onDisplayPrice(formattedSellingPrice, "", "")
                                    }
                                }
                            } catch (e: Exception) {
                                MyApplicationKt.logException(e, true)
                            }
                            // Checked after the variant's fields are copied in, so the reservation
                            // test sees this variant's data.
                            if (CartChecks.isReservationItem(selectedProduct)) {
                                    onShowButton(false, false, true, false)
                                } else {
                                    // A null inventoryQuantity throws into the outer catch after
                                    // prices and the image were already reported.
                                    if (variant.inventoryQuantity!! <= 0) {
                                        onShowButton(false, true, false, false)
                                    } else {
                                        onShowButton(true, false, false, false)
                                    }
                                }
                            break@i
                        } else {
                            // Fires once for every non-matching variant before the match. If
                            // nothing matches, it fires once per variant and the product keeps
                            // only its base fields.
                            onShowButton(false, false, false, true)
                        }
                    }
                }
            } catch (e: Exception) {
                MyApplicationKt.logException(e, true)
            }
            return selectedProduct
        }

        /**
         * Hides both buy and view-cart and shows only the sold-out view.
         */
        fun showSoldOut(buyButton: View, viewCart: View, soldOut: View) {
            viewCart.visibility = View.GONE
            buyButton.visibility = View.GONE
            soldOut.visibility = View.VISIBLE
        }

        /**
         * Shows only the view-cart view.
         */
        fun showViewCart(buyButton: View, viewCart: View, soldOut: View) {
            viewCart.visibility = View.VISIBLE
            buyButton.visibility = View.GONE
            soldOut.visibility = View.GONE
        }

        /**
         * Shows the buy view at full opacity and makes its label clickable, hiding the other two
         * views.
         */
        fun enableBuyButton(buyButton: View, tvBuyButton: View, viewCart: View, soldOut: View) {
            tvBuyButton.isEnabled = true
            tvBuyButton.isClickable = true
            buyButton.alpha = 1f
            viewCart.visibility = View.GONE
            buyButton.visibility = View.VISIBLE
            soldOut.visibility = View.GONE
        }

        /**
         * Same layout as enableBuyButton, but the label cannot be clicked and the buy view is
         * drawn at half opacity.
         */
        fun disableBuyButton(buyButton: View, tvBuyButton: View, viewCart: View, soldOut: View) {
            tvBuyButton.isEnabled = false
            tvBuyButton.isClickable = false
            buyButton.alpha = 0.5f
            viewCart.visibility = View.GONE
            buyButton.visibility = View.VISIBLE
            soldOut.visibility = View.GONE
        }

        /**
         * Returns "max - min" with the highest price first, e.g. 10 and 25 give the formatted "25
         * - 10". When all prices are equal, or the product has no variants and so its own selling
         * price, only one price is returned. After a failure, values left from earlier steps or
         * calls decide the result, or "" when none exist.
         */
        fun computePriceRange(product: livevideo.Product): String {

            try {
                // Clearing the list keeps an earlier product's variant prices out of this
                // product's minimum and maximum.
                variantPrices.clear()
                // Starts from the product's own price, which is all a product without variants
                // has, and not from an earlier product's prices.
                maxPrice = product.sellingPrice?.toFloatOrNull()
                minPrice = maxPrice
                product.variants?.let { variants ->
                    if (variants.isNotEmpty()) {
                        for (variant in variants) {
                            variantPrices.add(variant!!.price!!.toFloat())
                            // Recomputed after every add, so if a later variant's price throws,
                            // max and min still cover the prices added before it.
                            maxPrice = variantPrices.maxOrNull()
                            minPrice = variantPrices.minOrNull()
                        }
                    }
                }

                maxPriceText = PriceFormatter.getFormattedCurrency(maxPrice)
                minPriceText = PriceFormatter.getFormattedCurrency(minPrice)

                priceRangeText = "$maxPriceText - $minPriceText"
            }catch (e:Exception){
                e.printStackTrace()
            }
            // Equal prices collapse to one text, for example 20 and 20 give just the formatted 20.
            return when {
                maxPrice != null && minPrice != null && maxPrice == minPrice -> {
                    maxPriceText!!
                }
                priceRangeText != null -> {
                    priceRangeText!!
                }
                else -> {
                    ""
                }
            }
        }

        fun formatTimeWithHints(
            timeFromAPI: String,
            hintTextBefore: String,
            hintTextAfter: String
        ): SpannableStringBuilder {

            // The time is formatted before building, so only the time itself is bolded.
            val formattedTime = formatReservationTime(timeFromAPI)

            return SpannableStringBuilder().apply {
                append(hintTextBefore)

                // The bold span starts after hintTextBefore. For example, an 8-character hint
                // followed by a 4-character time gives a span from 8 to 12.
                val startIndex = length
                append(formattedTime)

                // INCLUSIVE_EXCLUSIVE stops the bold at the span's end, so hintTextAfter appended
                // afterwards stays plain.
                setSpan(
                    StyleSpan(Typeface.BOLD),
                    startIndex,
                    length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )

                append(hintTextAfter)
            }
        }

        fun formatReservationTime(reservationTime: String?): String {
            // Drops everything up to the first colon and keeps "hours:minutes". For example,
            // "00:02:30" gives "02:30".
            val time = reservationTime?.substringAfter(":")
            var hours: String? = time?.substringBefore(":")
            var minutes = time?.substringAfter(":")

            // Zero parts are left out of the label
            if (hours != "00") {
                // Strips one leading zero from the hours, so "02" becomes "2". Minutes keep
                // theirs, so "05" stays "05".
                if (hours != null && hours[0] == '0') {
                    hours = hours.substringAfter("0")
                }
            } else {
                hours = null
            }
            if (minutes == "00") {
                minutes = null
            }
            // Only an hour value of exactly "1" takes the singular suffix. Only a minute value of
            // exactly "01" does the same.
            val hoursLabel = if (hours == "1") "$hours${AppConstants.HR}" else "$hours${AppConstants.HRS}"
            val minutesLabel = if (minutes == "01") "$minutes${AppConstants.MIN}" else "$minutes${AppConstants.MINS}"

            // When both parts are zero, the unformatted "hours:minutes" text is returned. A null
            // input reaches the last branch and throws a NullPointerException.
            return when {
                hours != null && minutes != null -> "$hoursLabel $minutesLabel"
                hours != null -> hoursLabel
                minutes != null -> minutesLabel
                else -> time!!
            }
        }

        fun showAddedToCartToast(context: Context, layoutInflater: LayoutInflater, isReservation: Boolean, isFromRewynd: Boolean) {
            try {

                // The toast layout is inflated from the context.
                val binding: ToastCartBinding = ToastCartBinding.inflate(LayoutInflater.from(context))

                // Reservation toasts and ordinary cart toasts each pass a translation key with a
                // string resource through TranslationUtils.translate.
                binding.message?.text =
                    if ((isReservation)) TranslationUtils.translate(ReservationLabels.getReservedLabel(), context.getString(R.string.blynk_label_reservation_added_to_your_reserved_cart))
                            else TranslationUtils.translate("livevideo_page_toast_added_to_cart", context.getString(R.string.str_livevideo_added_to_cart))

                // The animation asset is chosen by isFromRewynd only.
                if(isFromRewynd){
                    binding.animation.setAnimation("done_white.json")
                }else{
                    binding.animation.setAnimation("done_green.json")
                }

                // Cancelling the stored toast first stops repeated adds from queueing one toast
                // behind another.
                val currentToast = getToast()

                if (currentToast != null) {
                    currentToast.cancel()
                }

                // Stored before showing so the next call can cancel this toast.
                setToast(Toast(context))

                getToast()?.apply {
                    duration = Toast.LENGTH_SHORT

                    // Gravity is set only below API level 30 (R).
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
                        setGravity(Gravity.CENTER, 0, 0) // Set gravity directly
                    }

                    // The view must be set before show(), because the toast has no text of its
                    // own.
                    view = binding.root
                    show()
                }
            } catch (e: Exception) {
                MyApplicationKt.logException(e, true)
            }
        }

        /**
         * onProductAddedToCart runs only for reservation items, after validation passed and the
         * toast was shown. Exceptions are logged and never reach the caller.
         */
        fun addProductToCart(
            context: Context,
            selectedProduct: Product,
            isFromBottomSheet: Boolean,
            isFromRewynd: Boolean,
            isReservationEnabled: Boolean,
            layoutInflater: LayoutInflater,
            onProductAddedToCart: ((isFromBottomSheet: Boolean) -> Unit)
        ) {
            try {
                // Everything else is skipped when validateAddToCart returns false. The source
                // string tags this call site.
                if (CartChecks.validateAddToCart(selectedProduct, MyApplicationKt.getInstance().dbHelper, context, CheckoutSource.BLYNK.value + ":BlynkUtils")) {
                    // isReservationEnabled, not the product's own reservation check, picks the
                    // toast text.
                    showAddedToCartToast(context,layoutInflater, isReservationEnabled, isFromRewynd)
                    if (CartChecks.isReservationItem(selectedProduct)) {
                        onProductAddedToCart(isFromBottomSheet)
                    }
                }
            } catch (exe: Exception) {
                MyApplicationKt.logException(exe, true)
            }
        }

        /**
         * Pairs Build.BRAND with Build.DEVICE, not Build.MODEL, as "brand - device". "Unknown"
         * replaces either one if it is null.
         */
        fun getDeviceName(): String {
            val manufacturer = Build.BRAND ?: "Unknown"
            val model = Build.DEVICE ?: "Unknown"
            return "$manufacturer - $model"
        }

        // Ignores clicks that come within a second of the last handled one
        fun View.setDebouncedClickListener(action: () -> Unit) {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val clickTime = SystemClock.elapsedRealtime()
                    // lastClickTime is shared by every view that uses this listener. A click
                    // handled on one view blocks clicks on any other for a second. For example, a
                    // handled click at 5000 ms blocks a click at 5800 but not one at 6100.
                    if (clickTime - ClickGuardState.lastClickTime < 1000) {
                        return
                    }
                    action.invoke()
                    // The time is recorded after action finishes, so a slow action pushes the
                    // one-second window later.
                    ClickGuardState.lastClickTime = SystemClock.elapsedRealtime()
                }
            })
        }

        fun getToast(): Toast? {
            return toast
        }
        /**
         * Starts at 0, so the first click passes once more than a second has elapsed since boot.
         */
        object ClickGuardState {
            var lastClickTime: Long = 0L
        }

        private val TAG by lazy { "LiveVideoUtils" }
        private val EXP by lazy { "Kotlin Exception : " }

    }

}
