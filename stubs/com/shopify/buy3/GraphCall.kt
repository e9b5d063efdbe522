// Stand-in for Shopify's Mobile Buy SDK (buy3): not served by any registry here, and its Storefront GraphQL server can't be reached.
package com.shopify.buy3

import com.shopify.graphql.support.Error
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * A call to the Storefront: [CartServer] answers the cart mutations; with no Storefront server for
 * the rest, every other call completes at once with a Failure.
 */
class GraphCall<out T> internal constructor(private val run: () -> GraphCallResult<T>) {
    /**
     * Runs and calls back at once on the calling thread, where buy3 calls back later from a
     * background thread.
     */
    fun enqueue(callback: (GraphCallResult<T>) -> Unit) {
        callback(run())
    }

    /** Tries a failing call again as retryHandler says, on a background thread; the last result reaches callback. */
    fun enqueue(retryHandler: RetryHandler<@UnsafeVariance T>, callback: (GraphCallResult<T>) -> Unit) {
        // The first try, too, runs on the calling thread.
        attempt(retryHandler, 1, retryHandler.delayMillis.toDouble(), callback)
    }

    private fun attempt(retryHandler: RetryHandler<@UnsafeVariance T>, attempt: Int, waitMillis: Double, callback: (GraphCallResult<T>) -> Unit) {
        val result = run()
        if (result !is GraphCallResult.Failure || attempt >= retryHandler.maxAttempts) return callback(result)
        retries.schedule({ attempt(retryHandler, attempt + 1, waitMillis * retryHandler.backoff, callback) }, waitMillis.toLong(), TimeUnit.MILLISECONDS)
    }

    internal companion object {
        private val retries = Executors.newSingleThreadScheduledExecutor { Thread(it, "GraphCall retries").apply { isDaemon = true } }

        val noServer get() = GraphCallResult.Failure(GraphError("No Storefront server: the Shopify SDK stand-in can't send calls"))
    }
}

sealed class GraphCallResult<out T> {
    class Success<out T>(val response: GraphResponse<T>) : GraphCallResult<T>()

    class Failure(val error: GraphError) : GraphCallResult<Nothing>()
}

class GraphResponse<out T>(val data: T?, val errors: List<Error>) {
    val hasErrors: Boolean
        get() = errors.isNotEmpty()
}

class GraphError(message: String) : Exception(message)
