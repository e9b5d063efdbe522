/*
 * Relays each onError and onSuccess call, with its argument unchanged, to the wrapped cart
 * callback.
 */
package app.checkout

import api.CartCallback
import com.shopify.buy3.Storefront

internal class ForwardingCartCallback(
    private val callback: CartCallback<Storefront.Cart?>
) : CartCallback<Storefront.Cart?> {
    override fun onError(errorMessage: String?) = callback.onError(errorMessage)

    override fun onSuccess(`object`: Storefront.Cart?) = callback.onSuccess(`object`)
}
