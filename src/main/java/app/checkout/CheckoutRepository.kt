/*
 * Builds Shopify Storefront cart mutations from the app's Products and sends them through the Buy
 * SDK graph client. Both cart calls go through mutate, which wraps a mutation in a RetryHandler
 * and passes the final result to a handler object. The other public functions are helpers that
 * apply a returned cart to an Order, log a request's state and report an SDK error.
 */
package app.checkout

import api.CartCallback
import app.state.PlatformType
import app.state.RequestState
import com.qualaro.model.AppConfig
import com.qualaro.model.Order
import com.qualaro.model.Product
import com.qualaro.model.User2
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.utility.DatadogLogs
import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.GraphError
import com.shopify.buy3.RetryHandler
import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID
import logging.CheckoutSource
import logging.LogLevel
import org.json.JSONObject
import tracking.TrackerType
import java.util.concurrent.TimeUnit

/**
 * The storefront cart of the current order, through the Shopify SDK: made from an order's products
 * for the signed-in customer, and products added to it. A mutation that fails is tried again as
 * its retry config says, the first time after [RETRY_DELAY_MILLISECONDS]; its last result goes to
 * its result handler.
 */
object CheckoutRepository {
    private const val RETRY_DELAY_MILLISECONDS = 100L

    /**
     * Creates the cart of order's products, a line of each product's variant (its optionString) and
     * quantity, with the signed-in customer's access token as its buyer identity.
     */
    fun createWebCheckout(order: Order, isBlynk: Boolean, source: String, delegateOrderUpdate: Boolean, callback: CartCallback<Order>) {
        val buyerIdentity = Storefront.CartBuyerIdentityInput()
        // Only a non-empty access token is passed on; without one the buyer identity input stays
        // empty.
        User2.getCurrentUser()?.accessToken?.takeIf { it.isNotEmpty() }?.let(BuyerTokenSetter(buyerIdentity))
        val input = Storefront.CartInput().setLines(lines(order.orderedItems)).setBuyerIdentity(buyerIdentity)
        // The cart selection comes from cartFields, so the result holds the id, checkout URL and
        // both cost amounts, plus any user error messages.
        mutate(CheckoutMutationRetryConfig, CartCreateResultHandler(isBlynk, order, callback, source, delegateOrderUpdate)) { root ->
            root.cartCreate(input) { payload -> payload.cart(::cartFields).userErrors { it.message() } }
        }
    }

    /**
     * Adds products to the current order's cart; a product already in it has their quantity added
     * to its line. Live selling (usesBlynk) and the other callers (tag) add them the same way.
     */
    fun createCheckoutFromProducts(usesBlynk: Boolean, products: List<Product>, tag: String, callback: CartCallback<Storefront.Cart?>) {
        // The current order must already hold a cart id, which updateOrderFromCart writes from a
        // created cart.
        val cartId = ID(AppConfig.getCurrentOrder().checkoutID)
        mutate(CartMutationRetryConfig, CartMutationResultHandler(callback)) { root ->
            root.cartLinesAdd(cartId, lines(products)) { payload -> payload.cart(::cartFields).userErrors { it.message() } }
        }
    }

    /** Logs the state order's cart request reached on platform, and whether its result was a success. */
    fun updateRequestState(result: GraphCallResult<*>, order: Order, fromPDP: Boolean, platform: PlatformType, state: RequestState) {
        // fromPDP chooses whether the entry is filed under the product detail source or the cart
        // source.
        val source = if (fromPDP) CheckoutSource.PRODUCT_DETAIL else CheckoutSource.CART
        val data = JSONObject().put("platform", platform.name).put("state", state.name)
            .put("success", result is GraphCallResult.Success).put("checkoutId", order.checkoutID)
        // The entry is logged at INFO whether the call succeeded or not; success is recorded as a
        // field of the data.
        DatadogLogs.logEvent(source.value, "cartRequestState", data, LogLevel.INFO, TrackerType.API_TRACKER)
    }

    /** Makes cart the order's: its id, checkout URL and total. */
    fun updateOrderFromCart(order: Order, cart: Storefront.Cart?) {
        // A null cart leaves the order unchanged.
        if (cart == null) return
        order.checkoutID = cart.id.toString()
        // Both checkout URLs get the same cart checkout URL.
        order.shopifyCheckoutURL = cart.checkoutUrl
        order.shopifyWebCheckoutURL = cart.checkoutUrl
        // The total relies on cartFields having asked for cost.totalAmount.
        order.totalPrice = cart.cost.totalAmount.amount.toFloat()
    }

    /** Reports a request the SDK could not make; the caller gets "generic". */
    fun handleRequestError(error: GraphError, callback: CartCallback<*>, source: String, method: String) {
        DatadogLogs.logShopifyError(source, method, error)
        // The caller always gets the same "generic" key, whatever the error was; the details go
        // only to the log.
        callback.onError("generic")
    }

    /**
     * Makes one line input per product, in list order, from the variant id in getOptionString and
     * the product's quantity; two products give two lines even when they share a variant.
     */
    private fun lines(products: List<Product>) =
        products.map { Storefront.CartLineInput(ID(it.getOptionString())).setQuantity(it.quantity) }

    private fun cartFields(cart: Storefront.CartQuery) {
        // Selects the id, checkoutUrl, and the subtotal and total amounts; updateOrderFromCart
        // reads all of these but the subtotal.
        cart.id().checkoutUrl().cost { it.subtotalAmount { money -> money.amount() }.totalAmount { money -> money.amount() } }
    }

    private fun mutate(
        retryConfig: (RetryHandler.Builder<Storefront.Mutation>) -> Unit,
        handler: (GraphCallResult<Storefront.Mutation>) -> Unit,
        fields: (Storefront.MutationQuery) -> Unit
    ) {
        // The retry handler is built from the fixed delay and the caller's config, and handler
        // receives only the final result.
        MyApplicationKt.createGraphClient().mutateGraph(Storefront.mutation(fields))
            .enqueue(RetryHandler.build(RETRY_DELAY_MILLISECONDS, TimeUnit.MILLISECONDS, retryConfig), handler)
    }
}
