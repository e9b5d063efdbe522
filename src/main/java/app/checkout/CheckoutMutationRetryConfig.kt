/*
 * Sets a mutation retry builder to exponential backoff with factor 1.2 and a limit of 12 attempts,
 * then builds it.
 */
package app.checkout

import com.shopify.buy3.RetryHandler
import com.shopify.buy3.Storefront

internal object CheckoutMutationRetryConfig : (RetryHandler.Builder<Storefront.Mutation>) -> Unit {
    override fun invoke(builder: RetryHandler.Builder<Storefront.Mutation>) {
        builder.exponentialBackoff(1.2f)
        builder.maxAttempts(12)
        builder.build()
    }
}
