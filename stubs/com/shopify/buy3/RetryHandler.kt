// Stand-in for Shopify's Mobile Buy SDK (buy3): not served by any registry here.
package com.shopify.buy3

import java.util.concurrent.TimeUnit

/** How a failing call is tried again: up to maxAttempts tries in all, each wait backoff times the one before. */
class RetryHandler<T> private constructor(internal val delayMillis: Long, internal val backoff: Float, internal val maxAttempts: Int) {
    class Builder<T> internal constructor(private val delayMillis: Long) {
        private var backoff = 1f
        private var maxAttempts = 1

        fun exponentialBackoff(multiplier: Float) = apply { backoff = multiplier }

        fun maxAttempts(count: Int) = apply { maxAttempts = count }

        fun build() = RetryHandler<T>(delayMillis, backoff, maxAttempts)
    }

    companion object {
        /** The handler configure makes, waiting delay before the first try again. */
        fun <T> build(delay: Long, timeUnit: TimeUnit, configure: (Builder<T>) -> Unit): RetryHandler<T> =
            Builder<T>(timeUnit.toMillis(delay)).also(configure).build()
    }
}
