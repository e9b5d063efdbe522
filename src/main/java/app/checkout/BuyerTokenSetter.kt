/*
 * Stores each given access token as the customer access token on the wrapped buyer identity input.
 */
package app.checkout

import com.shopify.buy3.Storefront

internal class BuyerTokenSetter(
    private val input: Storefront.CartBuyerIdentityInput
) : (String) -> Unit {
    override fun invoke(accessToken: String) {
        input.customerAccessToken = accessToken
    }
}
