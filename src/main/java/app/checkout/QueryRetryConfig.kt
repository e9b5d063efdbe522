/*
 * Sets a query retry builder to exponential backoff with factor 1.2 and a limit of 12 attempts,
 * then builds it.
 */
package app.checkout

import com.shopify.buy3.RetryHandler
import com.shopify.buy3.Storefront

internal object QueryRetryConfig : (RetryHandler.Builder<Storefront.QueryRoot>) -> Unit {
    override fun invoke(builder: RetryHandler.Builder<Storefront.QueryRoot>) {
        builder.exponentialBackoff(1.2f)
        builder.maxAttempts(12)
        builder.build()
    }
}
