// Stand-in for Shopify's Mobile Buy SDK (buy3): not served by any registry here, and its Storefront GraphQL server can't be reached.
package com.shopify.buy3

import android.content.Context
import okhttp3.OkHttpClient

class GraphClient private constructor(
    val context: Context,
    val shopDomain: String,
    val accessToken: String,
    val httpClient: OkHttpClient?,
    val locale: String?
) {
    fun mutateGraph(query: Storefront.MutationQuery): GraphCall<Storefront.Mutation> = GraphCall { CartServer.mutate(this, query) }

    /**
     * Every query fails here, where buy3 would send it to the shop's Storefront.
     */
    fun queryGraph(query: Storefront.QueryRootQuery): GraphCall<Storefront.QueryRoot> = GraphCall { GraphCall.noServer }

    class Config {
        var httpClient: OkHttpClient? = null
    }

    companion object {
        fun build(
            context: Context,
            shopDomain: String,
            accessToken: String,
            configure: Config.() -> Unit = {},
            locale: String? = null
        ): GraphClient = Config().apply(configure).let {
            GraphClient(context, shopDomain, accessToken, it.httpClient, locale)
        }
    }
}
