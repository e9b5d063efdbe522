/*
 * Turns the result of adding lines to a cart into a report on a cart callback. A successful
 * response without GraphQL or user errors writes the cart's ID and checkout URL to preferences and
 * the current order, then passes the cart itself to onSuccess. GraphQL errors are mapped to short
 * messages, while transport failures pass their error text through unchanged.
 */
package app.checkout

import api.CartCallback
import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.Storefront
import com.shopify.graphql.support.Error
import com.qualaro.model.AppConfig
import com.qualaro.robin.kotlin.CrashReporter
import com.qualaro.robin.kotlin.data.manager.PreferenceManager

internal class CartMutationResultHandler(
    private val callback: CartCallback<Storefront.Cart?>
) : (GraphCallResult<out Storefront.Mutation>) -> Unit {
    override fun invoke(result: GraphCallResult<out Storefront.Mutation>) {
        if (result is GraphCallResult.Success) {
            try {
                val response = result.response
                if (!response.hasErrors) {
                    val dataResponse = response.data
                    if (dataResponse?.cartLinesAdd?.userErrors.isNullOrEmpty()) {
                        val cart = dataResponse?.cartLinesAdd?.cart
                        // A null cart, which a null data payload also produces, stores the text
                        // "null" for the ID and URL preferences.
                        PreferenceManager.put("CHECKOUT_ID", cart?.id.toString())
                        PreferenceManager
                            .put("CHECKOUT_URL", cart?.checkoutUrl.toString())
                        AppConfig.getCurrentOrder().checkoutID = cart?.id.toString()
                        AppConfig.getCurrentOrder().shopifyCheckoutURL = cart?.checkoutUrl ?: ""
                        AppConfig.getCurrentOrder().shopifyWebCheckoutURL = cart?.checkoutUrl ?: ""

                        callback.onSuccess(cart)
                        return
                    }
                    // Only the first user error's message is reported.
                    callback.onError(dataResponse?.cartLinesAdd?.userErrors?.get(0)?.message)
                } else {
                    try {
                        var error: List<Error> = response.errors
                        CrashReporter.logException(Throwable(error.toString()),true)
                        // Only the first error is inspected, and an empty list produces no
                        // callback.
                        if (!error.isEmpty()) {
                            // Timeouts and rate limiting are reported as a lost connection
                            if (error[0].message() == "Timeout") {
                                callback.onError("Connection lost")
                            } else if (error[0].message() == "Too many requests. Please try again in a few seconds") {
                                callback.onError("Connection lost")
                            } else if (error[0].message()
                                    .contains("Checkout is already completed")
                            ) {
                                // This message is matched by substring, unlike the two exact
                                // matches above, and is passed on with this exact text.
                                callback.onError("Checkout is already completed")
                            } else {
                                callback.onError("generic")
                            }
                        }
                    } catch (e: Exception) {
                        CrashReporter.logException(Throwable(e.toString()),true)
                    }
                }
            } catch (e: Exception) {
                // Exceptions in the success branch are only logged, so the callback receives no
                // result in that case.
                CrashReporter.logException(Throwable(e.toString()), true)
            }
        } else if (result is GraphCallResult.Failure) {
            try {
                // The raw error's toString text is sent to the callback, not a mapped message.
                callback.onError(result.error.toString())
            } catch (e: Exception) {
                CrashReporter.logException(e,true)
            }
        }
    }
}
