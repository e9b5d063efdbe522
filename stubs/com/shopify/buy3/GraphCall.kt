// Stand-in for Shopify's Mobile Buy SDK (buy3): not served by any registry here, and its Storefront GraphQL server can't be reached.
package com.shopify.buy3

import com.shopify.graphql.support.Error

/** With no Storefront server to send it to, every call completes at once with a Failure. */
class GraphCall<out T> internal constructor() {
    fun enqueue(callback: (GraphCallResult<T>) -> Unit) {
        callback(GraphCallResult.Failure(GraphError("No Storefront server: the Shopify SDK stand-in can't send calls")))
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
