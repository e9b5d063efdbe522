// Stand-in for the cart side of Shopify's Storefront server, which the Mobile Buy SDK (buy3) calls and which can't be reached here.
package com.shopify.buy3

import com.shopify.graphql.support.ID
import java.math.BigDecimal
import java.util.UUID

/**
 * The shops' carts, in memory. A shop is known by its domain, with its storefront access token and
 * the prices of its merchandise (variant ids) that [publish] gives it. A cart's lines are priced
 * from them and its cost is their sum (there are no taxes or shipping here). A call with a token
 * its shop doesn't know fails, as an HTTP 401 would.
 */
object CartServer {
    private class Shop(val accessToken: String, val prices: Map<String, BigDecimal>)

    /** A cart: the quantity of each merchandise id, in the order added, and its buyer's customer access token. */
    class HeldCart(val token: String, val buyerAccessToken: String?) {
        val lines = linkedMapOf<String, Int>()
    }

    private val shops = mutableMapOf<String, Shop>()

    /** The carts by id. */
    val carts = mutableMapOf<String, HeldCart>()

    /** How many cart mutations were asked, those refused too. */
    var calls = 0
        private set

    @Synchronized
    fun publish(shopDomain: String, accessToken: String, prices: Map<String, BigDecimal>) {
        shops[shopDomain] = Shop(accessToken, prices)
    }

    @Synchronized
    internal fun mutate(client: GraphClient, query: Storefront.MutationQuery): GraphCallResult<Storefront.Mutation> {
        val create = query.cartCreate
        val linesAdd = query.cartLinesAdd
        if (create == null && linesAdd == null) return GraphCall.noServer
        calls++
        val shop = shops[client.shopDomain]?.takeIf { it.accessToken == client.accessToken }
            ?: return GraphCallResult.Failure(GraphError("HTTP 401 Unauthorized: not a storefront access token of ${client.shopDomain}"))
        // When one query asks both cartCreate and cartLinesAdd, only cartCreate runs, and the
        // query's other mutation fields are dropped, while the Storefront server runs every root
        // field of a mutation, in order.
        val mutation = if (create != null) {
            val cart = HeldCart(UUID.randomUUID().toString(), create.buyerIdentity?.customerAccessToken)
            Storefront.Mutation(cartCreate = addLines(client.shopDomain, shop, cart, create.lines))
        } else {
            val cart = carts[linesAdd!!.first.toString()]
            val payload = if (cart == null) Storefront.CartPayload(null, listOf(Storefront.UserError("The specified cart does not exist.")))
            else addLines(client.shopDomain, shop, cart, linesAdd.second)
            Storefront.Mutation(cartLinesAdd = payload)
        }
        return GraphCallResult.Success(GraphResponse(mutation, emptyList()))
    }

    /** Adds lines to cart, a merchandise already in it to its line, unless one is not the shop's; keeps the cart. */
    private fun addLines(shopDomain: String, shop: Shop, cart: HeldCart, lines: List<Storefront.CartLineInput>): Storefront.CartPayload {
        val unknown = lines.firstOrNull { it.merchandiseId.toString() !in shop.prices }
        if (unknown != null) return Storefront.CartPayload(null, listOf(Storefront.UserError("The merchandise with id ${unknown.merchandiseId} does not exist.")))
        for (line in lines) cart.lines.merge(line.merchandiseId.toString(), line.quantity, Int::plus)
        val id = "gid://shopify/Cart/${cart.token}"
        carts[id] = cart
        val subtotal = Storefront.MoneyV2(cart.lines.entries.sumOf { (merchandise, quantity) -> shop.prices.getValue(merchandise) * quantity.toBigDecimal() }.toPlainString())
        return Storefront.CartPayload(Storefront.Cart(ID(id), "https://$shopDomain/cart/c/${cart.token}", Storefront.CartCost(subtotal, subtotal)), emptyList())
    }
}
