/*
 * Chains a cart step to a follow-up: errors pass straight to the wrapped callback, while success
 * ignores the received cart and runs createCheckoutFromProducts with the stored flag, products and
 * tag, reporting through a ForwardingCartCallback.
 */
package app.checkout

import api.CartCallback
import com.shopify.buy3.Storefront
import com.qualaro.model.Product

internal class CheckoutAfterTokenCallback(
    private val usesBlynk: Boolean,
    private val products: List<Product>,
    private val tag: String,
    private val callback: CartCallback<Storefront.Cart?>
) : CartCallback<Storefront.Cart?> {
    override fun onError(errorMessage: String?) {
        callback.onError(errorMessage)
    }

    override fun onSuccess(`object`: Storefront.Cart?) {
        CheckoutRepository.createCheckoutFromProducts(
            usesBlynk, products, tag,
            ForwardingCartCallback(callback)
        )
    }
}
