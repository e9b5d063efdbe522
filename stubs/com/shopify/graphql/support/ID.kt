// Stand-in for the GraphQL support classes of Shopify's Mobile Buy SDK (buy3): not served by any registry here.
package com.shopify.graphql.support

/**
 * Equal only by identity here, unlike buy3's ID, which compares its string.
 */
class ID(private val id: String) {
    override fun toString(): String = id
}
