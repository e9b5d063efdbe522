/*
 * Turns the result of a cart-creation mutation into a single success or error on the given order
 * callback. It first records the request state for the Blynk or default platform. On a successful
 * response without GraphQL or user errors, it either copies the new cart's ID, checkout URL and
 * subtotal into preferences and the current order, or passes the cart to
 * CheckoutRepository.updateOrderFromCart. GraphQL errors become the short messages "Connection
 * lost" or "generic", and transport failures go to CheckoutRepository.handleRequestError, with
 * exceptions logged to the crash reporter and Datadog.
 */
package app.checkout

import api.CartCallback
import app.state.PlatformType
import app.state.RequestState
import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.Storefront
import com.shopify.graphql.support.Error
import com.qualaro.model.AppConfig
import com.qualaro.model.Order
import com.qualaro.robin.kotlin.CrashReporter
import com.qualaro.robin.kotlin.data.manager.PreferenceManager
import com.qualaro.robin.kotlin.utility.DatadogLogs
import logging.CheckoutSource

/**
 * The order is used only for request-state tracking; a success always reports AppConfig's current
 * order instead.
 */
internal class CartCreateResultHandler(
    private val isBlynk: Boolean,
    private val order: Order,
    private val callback: CartCallback<Order>,
    private val source: String,
    private val delegateOrderUpdate: Boolean
) : (GraphCallResult<out Storefront.Mutation>) -> Unit {
    override fun invoke(result: GraphCallResult<out Storefront.Mutation>) {
        // Request state is recorded before the result is inspected, for failures as well as
        // successes, and only the platform type depends on isBlynk.
        if (isBlynk) {
            CheckoutRepository.updateRequestState(
                result,
                order,
                false,
                PlatformType.BLYNK,
                RequestState.INITIATED
            )
        } else {
            CheckoutRepository.updateRequestState(
                result,
                order,
                false,
                PlatformType.DEFAULT,
                RequestState.INITIATED
            )
        }

        if (result is GraphCallResult.Success) {
            // Set once the success callback is reached, so its own failure is not reported as an
            // error as well.
            var succeeded = false
            try {
                val response = result.response
                if (!response.hasErrors) {
                    val dataResponse = response.data
                    // A null data payload also passes this check, which leaves cart null.
                    if (dataResponse?.cartCreate?.userErrors.isNullOrEmpty()) {
                        val cart = dataResponse?.cartCreate?.cart
                        if (!this.delegateOrderUpdate) {
                            // With a null cart, toString stores the text "null" here and in
                            // checkoutID, while the order's URL fields fall back to empty strings.
                            PreferenceManager.put("CHECKOUT_ID", cart?.id.toString())
                            PreferenceManager
                                .put("CHECKOUT_URL", cart?.checkoutUrl.toString())
                            AppConfig.getCurrentOrder().checkoutID = cart?.id.toString()
                            AppConfig.getCurrentOrder().shopifyCheckoutURL =
                                cart?.checkoutUrl ?: ""
                            AppConfig.getCurrentOrder().shopifyWebCheckoutURL =
                                cart?.checkoutUrl
                                    ?: ""
                            // Uses the subtotal amount converted to Float, which is null when any
                            // part of the chain is missing.
                            AppConfig.getCurrentOrder().totalPrice =
                                cart?.cost?.subtotalAmount?.amount?.toFloat()
                        } else {
                            CheckoutRepository.updateOrderFromCart(
                                AppConfig.getCurrentOrder(),
                                cart
                            )
                        }


                        succeeded = true
                        callback.onSuccess(AppConfig.getCurrentOrder())
                        return
                    }
                    // Only the first user error's message is passed on.
                    callback.onError(dataResponse?.cartCreate?.userErrors?.get(0)?.message)
                } else {
                    try {
                        var error: List<Error> = response.errors
                        CrashReporter.logException(Throwable(error.toString()),true)
                        // Only the first error's message is matched, and an empty list produces no
                        // callback.
                        if (!error.isEmpty()) {
                            // Timeouts and rate limiting are reported as a lost connection
                            if (error[0].message() == "Timeout") {
                                callback.onError("Connection lost")
                            } else if (error[0].message() == "Too many requests. Please try again in a few seconds") {
                                callback.onError("Connection lost")
                            } else {
                                callback.onError("generic")
                            }
                        }
                    } catch (e: Exception) {
                        CrashReporter.logException(Throwable(e.toString()),true)
                        DatadogLogs.logError(source, "createWebCheckout", e)
                    }
                }
            } catch (e: Exception) {
                CrashReporter.logException(e, true)
                DatadogLogs.logException(CheckoutSource.CART.value, "createWebCheckout", e)
                e.printStackTrace()
                if (!succeeded) callback.onError("generic")
            }
        } else if (result is GraphCallResult.Failure) {
            try {
                // Transport-level failures go to the repository's shared handler along with this
                // callback; if that handler throws, a generic error is reported instead.
                CheckoutRepository.handleRequestError(
                    result.error, callback,
                    CheckoutSource.CART.value, "createWebCheckout"
                )

            } catch (e: Exception) {
                callback.onError("generic")
                DatadogLogs.logError(source, "createWebCheckout", e)
            }
        }
    }
}
