// Stand-in for the GraphQL support classes of Shopify's Mobile Buy SDK (buy3): not served by any registry here.
package com.shopify.graphql.support

/** An error the Storefront server lists in a response. */
class Error(private val message: String) {
    fun message(): String = message
}
