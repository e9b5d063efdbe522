/*
 * Builds checkout requests from an Order for two checkout flows and sends them through the
 * injected repository. Each start method first checks network availability, then maps the order's
 * products into line items, wraps them in a request body and subscribes a pair of nested handler
 * objects to the repository call. The handlers log the request body together with the outcome and
 * then pass the result or error to the caller's callback. Exceptions raised while building a
 * request are logged and sent to that same callback. The source tag marks whether checkout began
 * from the product detail screen or the cart.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel

import logging.CheckoutSource
import logging.LogLevel
import app.payload.RazorpayLineItem
import app.payload.RazorpayRequestBody
import app.payload.ShopFloAdjustment
import app.payload.ShopFloCheckoutRequest
import app.payload.ShopFloDiscount
import app.payload.ShopFloItem
import app.payload.ShopFloPrice
import app.payload.TaxInfo
import app.repository.CartAndPdpRepository
import tracking.TrackerType

import com.google.gson.Gson

import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.Order
import com.qualaro.model.Product
import com.qualaro.model.User2

import com.qualaro.robin.kotlin.MyApplicationKt

import com.qualaro.robin.kotlin.data.model.response.CartResponse
import com.qualaro.robin.kotlin.data.model.response.RazorpayResponse

import com.qualaro.robin.kotlin.utility.DatadogLogs

import org.json.JSONObject

/**
 * Holds no state of its own beyond the repository. Each checkout call builds a fresh request and
 * fresh handlers, so calls do not share data.
 */
class CheckoutViewModel(private val repository: CartAndPdpRepository) : ViewModel() {

    fun startRazorpayCheckout( order: Order,fromPDP: Boolean,razorpayOccInterface: PaymentCallback) {
        // The source string chosen here is passed to every log call on this path, so success,
        // error and exception logs can all be grouped by entry screen.
        val source = (if (fromPDP) CheckoutSource.PRODUCT_DETAIL else CheckoutSource.CART).value

        try {
            val url = "${AppConstants.BASE_API_URL}/api/v1/razorpay/checkout?"

            val listOfLineItems: MutableList<RazorpayLineItem> = mutableListOf()
            // When offline, no request body is built and the callback gets an error whose message
            // is the fixed "NO INTERNET CONNECTION" text.
            if (MyApplicationKt.isNetworkAvailable()) {
                // Each ordered product becomes one line item carrying its selling price and
                // quantity as they stand. Free units get no special handling here, unlike in
                // startShopFloCheckout.
                order.orderedItems.forEach { product ->
                    val item = RazorpayLineItem().apply {
                        name = product.name
                        variantId = product.getOptionString()
                        price = product.sellingPrice
                        quantity = product.quantity
                    }
                    listOfLineItems.add(item)
                }

                // Missing user details become empty strings rather than nulls. Both the subtotal
                // and the order total are set from order.totalPrice.
                val requestBody = RazorpayRequestBody(
                    amountSubtotal = order.totalPrice,
                    cartId = order.checkoutID,
                    customerName = User2.getCurrentUser()?.name ?: "",
                    currency = AppConfig.isoCurrencyCode,
                    customerPhoneNumber = User2.getCurrentUser()?.phoneNumber ?: "",
                    lineItems = listOfLineItems,
                    orderTotal = order.totalPrice,
                    customerEmail = User2.getCurrentUser()?.email ?: ""
                )


                // Each handler receives the request body, source, url and callback, so it can log
                // the full request next to the outcome before forwarding it.
                repository.razorpayPayment(url, AppConstants.APP_ID, requestBody)
                    .subscribe(
                        RazorpayErrorHandler(requestBody, source, url, razorpayOccInterface),
                        RazorpaySuccessHandler(requestBody, source, url, razorpayOccInterface)::handleResponse
                    )
            } else {
                razorpayOccInterface.onError(Throwable("NO INTERNET CONNECTION"))
            }
        } catch (e: Exception) {
            // An exception thrown while building or subscribing is logged and reaches the callback.
            e.printStackTrace()
            // Only the path part is logged here, not the base URL that the handlers receive.
            DatadogLogs.logException(source, "/api/v1/razorpay/checkout?", e)
            razorpayOccInterface.onError(e)
        }
    }

    fun startShopFloCheckout(order: Order,fromPDP: Boolean,shopFloOCCInterface: ShopFloCallback) {
        val source = (if (fromPDP) CheckoutSource.PRODUCT_DETAIL else CheckoutSource.CART).value

        try {
            if (MyApplicationKt.isNetworkAvailable()) {
                val orderedItems = order.orderedItems
                val shopFloItemList = mutableListOf<ShopFloItem>()
                orderedItems.forEach { product: Product ->
                    val shopFloItem = ShopFloItem()
                    shopFloItem.name = product.getName()
                    shopFloItem.id = product.getOptionString()
                    // Only paid units count toward this item's quantity. For example, quantity 3
                    // with freeQuantity 1 gives 2.
                    shopFloItem.quantity = product.quantity - product.freeQuantity.toInt()
                    val images = mutableListOf<String>()
                    images.add(product.imageUrl)
                    shopFloItem.images = images
                    val shopFloPrice = ShopFloPrice()
                    // Both amounts are the per-unit original price, not multiplied by quantity.
                    shopFloPrice.total = product.original_unit_price.toString()
                    shopFloPrice.subTotal = product.original_unit_price.toString()

                    if (product.freeQuantity.toInt() > 0) {
                        // every free unit is sent as a separate line item, discounted by its full price
                        for (i in 0 until product.freeQuantity.toInt()) {
                            // Each free unit is built with quantity 1, the product's option
                            // string, its name, the same images list and a price whose two amounts
                            // equal the unit price, with zero tax not included.
                            val freeItem = ShopFloItem(
                                product.optionString,
                                1,
                                product.name,
                                null,
                                images,
                                ShopFloPrice(
                                    product.original_unit_price.toString(),
                                    product.original_unit_price.toString(),
                                    null,
                                    TaxInfo("00.00", false)
                                )
                            )
                            // A free unit with a price of zero gets no discount list. For example,
                            // unit price 250f with freeQuantity 2 adds two items, each discounted
                            // by "250.0".
                            if (product.original_unit_price > 0f) {
                                freeItem.linePrice?.discounts = arrayListOf(
                                    ShopFloDiscount(
                                        "Cart_discount",
                                        product.original_unit_price.toString()
                                    )
                                )
                                shopFloItem.linePrice = shopFloPrice
                            }
                            shopFloItemList.add(freeItem)
                        }

                    } else {
                        // For a product with no free units, the discount is the per-unit gap
                        // between the original and selling prices. For example, 500f and 400 give
                        // "100.0".
                        if (product.original_unit_price > product.sellingPrice.toFloat()) {
                            val discount = product.original_unit_price - product.sellingPrice.toFloat()
                            if (discount > 0f) {
                                shopFloPrice.discounts = arrayListOf(ShopFloDiscount("Cart_discount", discount.toString()))
                            }
                            shopFloItem.linePrice = shopFloPrice
                        }
                    }

                    // A paid line is added only when some units are not free. Quantity 2 with
                    // freeQuantity 2 sends only the two free items. Quantity 3 with freeQuantity 1
                    // sends one free item and a paid line of quantity 2.
                    if (product.quantity > product.freeQuantity.toInt()) {
                        if (product.original_unit_price > product.sellingPrice.toFloat()) {
                            val discount = product.original_unit_price - product.sellingPrice.toFloat()
                            if (discount > 0f) {
                                shopFloPrice.discounts = arrayListOf(ShopFloDiscount("Cart_discount", discount.toString()))
                            }
                        }

                        shopFloItem.linePrice = shopFloPrice
                        shopFloItemList.add(shopFloItem)
                    }
                    // The tax is written to shopFloPrice after the paid item may already have been
                    // queued, and this runs for every product.
                    val taxInfo = TaxInfo()
                    taxInfo.amount = "00.00"
                    taxInfo.included = false
                    shopFloPrice.tax = taxInfo
                }
                // This single adjustment has fixed values and does not depend on the items.
                val shopFloAdjustmentList = arrayListOf(
                    ShopFloAdjustment(
                        "discount",
                        "Cart_discount",
                        "test",
                        "00"
                    )
                )

                // The first constructor argument is passed as null.
                val requestBody = ShopFloCheckoutRequest(null, shopFloItemList, shopFloAdjustmentList)
                repository.submitOccRequest(requestBody).subscribe(
                    ShopFloErrorHandler(requestBody, source, shopFloOCCInterface),
                    ShopFloSuccessHandler(requestBody, source, shopFloOCCInterface)::handleResponse
                )

            } else {
                shopFloOCCInterface.onError(Throwable("NO INTERNET CONNECTION"))
            }

        } catch (e: Exception) {
            e.printStackTrace()
            // This is the same path literal that both ShopFlo handlers log under.
            DatadogLogs.logException(source,"/api/shop-flo-checkoutv2",e)
            shopFloOCCInterface.onError(e)
        }
    }

    /**
     * Implements the function type (Throwable) -> Unit, so an instance can be passed where an
     * error lambda is expected.
     */
    class RazorpayErrorHandler(
        private val requestBody: RazorpayRequestBody,
        private val source: String,
        private val url: String,
        private val callback: PaymentCallback
    ) : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {
            // The request body is serialized with Gson into a string and stored as a string value,
            // not as a nested JSON object.
            val jsonRequestBody = Gson().toJson(requestBody)
            val dataObject = JSONObject().apply {
                put("requestBody", jsonRequestBody)
                // A null error message leaves no "error" key, because JSONObject.put with a null
                // value removes the name.
                put("error", error.message)
            }
            DatadogLogs.log(source, url, dataObject, LogLevel.ERROR, TrackerType.ERROR_TRACKER)
            callback.onError(error)
        }
    }

    /**
     * Unlike the error handler, this exposes handleResponse, which the caller passes as a method
     * reference.
     */
    class RazorpaySuccessHandler(
        private val requestBody: RazorpayRequestBody,
        private val source: String,
        private val url: String,
        private val callback: PaymentCallback
    ) {
        fun handleResponse(response: RazorpayResponse) {
            val jsonRequestBody = Gson().toJson(requestBody)
            val dataObject = JSONObject().apply {
                put("requestBody", jsonRequestBody)
                // The response object is stored as given, without the Gson serialization applied
                // to the request body.
                put("response", response)
            }
            DatadogLogs.log(source, url, dataObject, LogLevel.INFO, TrackerType.API_TRACKER)
            // The callback receives a new RazorpayResponse built only from the status and
            // htmlContent of the received one.
            callback.onSuccess(
                RazorpayResponse(
                response.status,
                response.htmlContent
            ))
        }
    }

    class ShopFloErrorHandler(
        private val requestBody: ShopFloCheckoutRequest,
        private val source: String,
        private val callback: ShopFloCallback
    ) : (Throwable) -> Unit {
        /**
         * Mirrors RazorpayErrorHandler, except that the path is fixed instead of taken from a url
         * field.
         */
        override fun invoke(error: Throwable) {
            val jsonRequestBody = Gson().toJson(requestBody)
            val dataObject = JSONObject().apply {
                put("requestBody", jsonRequestBody)
                put("error", error.message)
            }
            DatadogLogs.log(source, "/api/shop-flo-checkoutv2", dataObject, LogLevel.ERROR, TrackerType.ERROR_TRACKER)
            callback.onError(error)
        }
    }

    class ShopFloSuccessHandler(
        private val requestBody: ShopFloCheckoutRequest,
        private val source: String,
        private val callback: ShopFloCallback
    ) {
        fun handleResponse(response: CartResponse) {
            val jsonRequestBody = Gson().toJson(requestBody)
            val dataObject = JSONObject().apply {
                put("requestBody", jsonRequestBody)
                put("response", response)
            }
            DatadogLogs.log(source, "/api/shop-flo-checkoutv2", dataObject, LogLevel.INFO, TrackerType.API_TRACKER)
            // The response is forwarded unchanged, unlike the payment flow, which rebuilds its
            // response.
            callback.onSuccess(response)
        }
    }
}
