/*
 * Custom ConstraintLayout that offers the AppConfig gift-wrap product as a cart add-on behind a
 * checkbox. Construction inflates the template into this layout and runs bindView, which shows the
 * card only when the feature is enabled and a product is set. A toggle goes through
 * onGiftWrapperToggled, which updates the cart and notifies the listener, then updateState redraws
 * the title, price and description.
 */
package com.qualaro.robin.kotlin.integration.giftWrapper

import cart.CartChecks
import database.DbHelper
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import com.qualaro.image.QualaroImageView
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.Product
import com.qualaro.utils.PriceFormatter
import com.qualaro.utils.TranslationUtils
import labels.GiftWrapperLabels
import metrics.MetricKey
import logging.CheckoutSource
import org.json.JSONObject
import com.qualaro.robin.R
import listeners.GiftWrapperListener
import databinding.TemplateGiftWrapperBinding

class GiftWrapper(context: Context,attrs: AttributeSet? ):ConstraintLayout(context,attrs)
{
    /**
     * Lateinit: set it through setGiftWrapListerner before the user can toggle, or the first cart
     * change throws UninitializedPropertyAccessException.
     */
    lateinit var giftWrapperListerner :GiftWrapperListener
    var binding :TemplateGiftWrapperBinding

    init {
        // attachToRoot is true, so the template's views become children of this layout; binding
        // must be assigned before bindView reads it.
        binding =  DataBindingUtil.inflate(LayoutInflater.from(context),R.layout.template_gift_wrapper,this,true)

        bindView()

    }
    /**
     * A checked box adds the product only when it is absent, and an unchecked box removes it only
     * when it is present, so a box that already matches the cart makes no cart call and no
     * callback.
     */
    private fun onGiftWrapperToggled(
        giftWrapper: GiftWrapper,
        product: Product,
        buttonView: CompoundButton,
        isChecked: Boolean
    ) {

        if (isChecked) {
            val dbHelper = DbHelper(giftWrapper.context)

            if (!CartChecks.isProductInCart(product)) {
                CartChecks.addToCart(
                    product,
                    dbHelper,
                    giftWrapper.context,
                    CheckoutSource.CART.value + ":" + "GiftWrapper"
                )
                giftWrapper.giftWrapperListerner.onAdded()
            }
        }
        else
        {
            if (CartChecks.isProductInCart(product)) {
                val dataObj = JSONObject().put(
                    MetricKey.CAUSE_OF_REMOVE.value,
                    "manual"
                )
                CartChecks.removeFromCart(
                    product,
                    CheckoutSource.CART.value + ":" + "GiftWrapper",
                    dataObj
                )
                giftWrapper.giftWrapperListerner.onRemoved()}
        }

        // Passes false so the checkbox is not set again; it already holds isChecked.
        giftWrapper.updateState(isChecked,false)

    }
    fun bindView() {


        if (AppConfig.giftWrapperEnabled) {
            val product = AppConfig.giftWrapperProduct
            if (product != null) {

                // Forces quantity 1 on the product object that the checkbox later passes to the
                // cart calls.
                product.setQuantity(1)

                product.imageUrl?.let { binding.imgGiftWrapper.loadImage(it) }

                // Starts with the unchecked texts whatever the cart holds, and leaves the checkbox
                // itself as it is.
                updateState(false,false)

                binding.tvGiftWrapTitle.setTextColor(Color.parseColor(AppConstants.BUY_BUTTON_COLOR))
                binding.tvGiftWrapPrice.setTextColor(Color.BLACK)

                binding.cbGiftWrapper.setOnCheckedChangeListener { buttonView, isChecked ->
                    onGiftWrapperToggled(this, product, buttonView, isChecked)
                }
            }
        }

            // Computed outside the if, so the card is hidden when the feature is off or no product
            // is configured.
            binding.cvGiftWrapper.visibility = if (AppConfig.giftWrapperEnabled && AppConfig.giftWrapperProduct!=null) View.VISIBLE else View.GONE

    }
    /**
     * With checkboxStateChange true, setting a different value fires the checkbox listener and so
     * runs the cart logic in onGiftWrapperToggled.
     */
    fun updateState(checked: Boolean, checkboxStateChange: Boolean){
        if (checkboxStateChange){
            binding.cbGiftWrapper.isChecked = checked
        }
        if (checked)
        {


            binding.tvGiftWrapDescription.visibility = View.VISIBLE
            binding.tvGiftWrapDescription.text=
                TranslationUtils.fetchTranslation(GiftWrapperLabels.giftAddedDescription(), resources.getString(
                    R.string.cart_page_gift_wrapper_label_gift_added_description))
            binding.tvGiftWrapTitle.text= TranslationUtils.fetchTranslation(GiftWrapperLabels.giftAddedTitle(), this.resources.getString(
                R.string.cart_page_gift_wrapper_label_gift_added_title))
            binding.tvGiftWrapPrice.text =  PriceFormatter.getFormattedCurrency(AppConfig.giftWrapperProduct.sellingPrice)
        }
        else
        {
            binding.tvGiftWrapDescription.visibility = View.GONE

            val message =TranslationUtils.fetchTranslation(GiftWrapperLabels.giftPriceLabel(), resources.getString(
                R.string.cart_page_gift_wrapper_label_gift_price))
            val formattedPrice = PriceFormatter.getFormattedCurrency(AppConfig.giftWrapperProduct.sellingPrice)
            // E.g. "Wrap for {{Gift Amount}}" becomes "Wrap for " plus the formatted selling
            // price; a label without the placeholder shows no price.
            val formattedMessage = message.replace("{{Gift Amount}}", formattedPrice)


            binding.tvGiftWrapTitle.text=   TranslationUtils.fetchTranslation(GiftWrapperLabels.giftTitle(),
                this.resources.getString(R.string.cart_page_gift_wrapper_label_gift_title))
            binding.tvGiftWrapPrice.text = formattedMessage
        }
    }
    fun setGiftWrapListerner(listerner:GiftWrapperListener){
        this.giftWrapperListerner=listerner
    }
}
