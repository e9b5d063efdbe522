/*
 * Drives cart creation and checkout for a signed-in customer against the test backend and the
 * CartServer object, which counts calls and keeps carts by id. signedIn() starts the app, rebuilds
 * the GraphQL client, signs the customer in from a login-shaped JSON payload and clears AppConfig.
 * orderWithCart puts products on the current order and turns it into a cart through
 * CheckoutRepository.createWebCheckout, returning the updated order or throwing its error.
 * checkoutOutcomes runs the Razorpay and ShopFlo checkouts of one order and collects both results.
 * Tests check totals, the stored checkout id, the retry count, how errors are reported, offline
 * behaviour and that one-click checkout leaves no database open.
 */
package app.checkout

import android.database.sqlite.SQLiteDatabase
import api.CartCallback
import app.network.ApiClientFactory
import app.repository.CartAndPdpRepository
import app.viewmodel.CheckoutViewModel
import app.viewmodel.PaymentCallback
import app.viewmodel.ShopFloCallback
import com.qualaro.model.AppConfig
import com.qualaro.model.Order
import com.qualaro.model.Product
import com.qualaro.model.User2
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.manager.PreferenceManager
import com.qualaro.robin.kotlin.data.model.response.CartResponse
import com.qualaro.robin.kotlin.data.model.response.RazorpayResponse
import com.qualaro.robin.kotlin.data.network.CartAndPdpApiCall
import com.qualaro.robin.kotlin.ui.splash.activity.BackendTest
import com.qualaro.robin.kotlin.ui.splash.activity.SplashRoutingTest
import com.qualaro.robin.kotlin.ui.splash.activity.goOffline
import com.qualaro.robin.kotlin.ui.splash.activity.openDatabases
import com.qualaro.robin.kotlin.ui.splash.activity.outcome
import com.qualaro.robin.kotlin.ui.splash.activity.startApp
import com.qualaro.robin.kotlin.utility.AppUtils
import com.shopify.buy3.CartServer
import com.shopify.buy3.Storefront
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The storefront cart of robin-demo's signed-in customer Ada, and its checkout with Razorpay and ShopFlo. */
@RunWith(RobolectricTestRunner::class)
class CartAndCheckoutTest : BackendTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val backend get() = SplashRoutingTest.backend

    @Before
    fun signedIn() {
        startApp("robin-demo")
        MyApplicationKt.createGraphClient(isResetClient = true)
        User2.initCurrentUserForLogin(JSONObject().put("data", JSONObject().put("id", "501").put("email", "ada@example.com").put("accessToken", "ada-token")))
        AppConfig.clearInstance()
    }

    /** A product of the store sold as its one variant, as the Storefront stand-in has it. */
    private fun product(id: String, quantity: Int, sellingPrice: Float, originalPrice: Float = sellingPrice) = Product().apply {
        productID = id; name = "Product $id"; optionString = "gid://shopify/ProductVariant/$id"; imageUrl = "https://robin-demo.shop.example/$id.png"
        // original_unit_price defaults to the selling price, so a product carries no markdown
        // unless originalPrice is given.
        this.quantity = quantity; this.sellingPrice = sellingPrice; original_unit_price = originalPrice
    }

    /** The current order, holding products, with its cart made from them. */
    private fun orderWithCart(vararg products: Product): Order {
        // Sets the items on the current order itself, not on a copy, before the cart is made from
        // it.
        val order = AppConfig.getCurrentOrder().apply { orderedItems = products.toList() }
        return outcome { CheckoutRepository.createWebCheckout(order, false, "Cart", false, it) }.getOrThrow()
    }

    @Test
    fun cartOfTwoProductsIsMadeForTheBuyerAndItsTotalFollowsAnAddedUnit() {
        val order = orderWithCart(product("101", 1, 40f), product("103", 1, 25f))
        // One unit each: 40 + 25 = 65.
        assertEquals(65f, order.totalPrice)
        // The checkout id is also saved in preferences under CHECKOUT_ID.
        assertEquals(order.checkoutID, PreferenceManager.getOrDefault("CHECKOUT_ID", "").toString())
        assertTrue(order.shopifyCheckoutURL.startsWith("https://robin-demo.shop.example/cart/c/"))
        assertEquals("ada-token", CartServer.carts.getValue(order.checkoutID).buyerAccessToken)
        val cart = outcome<Storefront.Cart?> { CheckoutRepository.createCheckoutFromProducts(false, listOf(product("101", 1, 40f)), "Cart", it) }.getOrThrow()
        assertEquals(order.checkoutID, cart!!.id.toString())
        // The subtotal was 65, and one more unit at 40 makes 105.
        assertEquals("105.0", cart.cost.subtotalAmount.amount)
    }

    @Test
    fun checkoutOfTheCartStartsWithRazorpayAndShopFloUnpaid() {
        // The shirt is marked down from 45; one of the two hats is free.
        val order = orderWithCart(product("101", 1, 40f, 45f), product("103", 2, 25f).apply { freeQuantity = 1 })
        val checkout = CheckoutViewModel(CartAndPdpRepository.create(app, ApiClientFactory.retrofit.create(CartAndPdpApiCall::class.java)))
        var razorpay: Result<RazorpayResponse>? = null
        checkout.startRazorpayCheckout(order, false, object : PaymentCallback {
            override fun onSuccess(razorpayResponse: RazorpayResponse) { razorpay = Result.success(razorpayResponse) }
            override fun onError(throwable: Throwable) { razorpay = Result.failure(throwable) }
        })
        var shopFlo: Result<CartResponse>? = null
        checkout.startShopFloCheckout(order, false, object : ShopFloCallback {
            override fun onSuccess(shopFloOCCResponse: CartResponse) { shopFlo = Result.success(shopFloOCCResponse) }
            override fun onError(throwable: Throwable) { shopFlo = Result.failure(throwable) }
        })
        SplashRoutingTest.idleUntil { razorpay != null && shopFlo != null }
        assertEquals("unpaid", razorpay!!.getOrThrow().status)
        // The Razorpay page asks for 90.00, which is 40 for the shirt plus 2 × 25 for the hats, so
        // here the free hat is still counted.
        assertTrue(razorpay!!.getOrThrow().htmlContent!!.contains("Pay USD 90.00"))
        assertEquals("unpaid", shopFlo!!.getOrThrow().status)
        // takeLast(2) picks the two checkouts just started, and keying by provider makes the check
        // independent of which arrived first.
        val started = backend.checkouts.takeLast(2).associateBy { it.getString("provider") }
        assertEquals(order.checkoutID, started.getValue("razorpay").getString("cartId"))
        // The shirt at 45 less 5, one hat at 25 and the free one at 25 less 25.
        assertEquals(65.0, started.getValue("shopflo").getDouble("amount"), 0.001)
    }

    /** What the Razorpay and the ShopFlo checkout of order answer. */
    private fun checkoutOutcomes(order: Order): List<Result<Any>> {
        val checkout = CheckoutViewModel(CartAndPdpRepository.create(app, ApiClientFactory.retrofit.create(CartAndPdpApiCall::class.java)))
        // Both callbacks append to this list in arrival order; the wait below ends once both
        // providers have answered, whether they succeeded or failed.
        val outcomes = mutableListOf<Result<Any>>()
        checkout.startRazorpayCheckout(order, false, object : PaymentCallback {
            override fun onSuccess(razorpayResponse: RazorpayResponse) { outcomes += Result.success(razorpayResponse) }
            override fun onError(throwable: Throwable) { outcomes += Result.failure(throwable) }
        })
        checkout.startShopFloCheckout(order, false, object : ShopFloCallback {
            override fun onSuccess(shopFloOCCResponse: CartResponse) { outcomes += Result.success(shopFloOCCResponse) }
            override fun onError(throwable: Throwable) { outcomes += Result.failure(throwable) }
        })
        SplashRoutingTest.idleUntil { outcomes.size == 2 }
        return outcomes
    }

    @Test
    fun checkoutOfAnOrderWithoutItsItemsOrOfflineReportsTheError() {
        // With null orderedItems both checkouts fail; only isFailure is checked, not the message.
        val outcomes = checkoutOutcomes(Order().apply { orderedItems = null })
        assertEquals(listOf(true, true), outcomes.map { it.isFailure })
        goOffline(app)
        // After goOffline even the normal current order fails, and both providers give the same
        // connection message.
        assertEquals(listOf("NO INTERNET CONNECTION", "NO INTERNET CONNECTION"), checkoutOutcomes(AppConfig.getCurrentOrder()).map { it.exceptionOrNull()?.message })
    }

    @Test
    fun successHandlerThatFailsHearsNoErrorForTheCartItWasGiven() {
        val heard = mutableListOf<String?>()
        val order = AppConfig.getCurrentOrder().apply { orderedItems = listOf(product("101", 1, 40f)) }
        CheckoutRepository.createWebCheckout(order, false, "Cart", false, object : CartCallback<Order> {
            override fun onSuccess(`object`: Order) { heard += "made"; throw IllegalStateException("screen closed") }
            override fun onError(errorMessage: String?) { heard += errorMessage }
        })
        SplashRoutingTest.idleUntil { heard.isNotEmpty() }
        assertEquals(listOf<String?>("made"), heard)
    }

    @Test
    fun cartOfAProductNotInTheStoreIsRefusedWithItsError() {
        // runCatching collects the exception that orderWithCart rethrows; its message is the cart
        // server's error for the unknown variant id.
        val error = runCatching { orderWithCart(product("999", 1, 5f)) }.exceptionOrNull()
        assertEquals("The merchandise with id gid://shopify/ProductVariant/999 does not exist.", error?.message)
    }

    @Test
    fun failingCartCreationIsTriedTwelveTimesThenReported() {
        // A client with a token the cart server refuses, so every attempt to make the cart fails.
        MyApplicationKt.createGraphClient("revoked-token", isResetClient = true)
        // CartServer.calls keeps counting across tests, so the number of attempts is taken as a
        // difference.
        val before = CartServer.calls
        val error = runCatching { orderWithCart(product("101", 1, 40f)) }.exceptionOrNull()
        assertEquals("generic", error?.message)
        // One cart creation leads to exactly twelve server calls before the "generic" error is
        // reported.
        assertEquals(12, CartServer.calls - before)
    }

    @Test
    fun oneClickCheckoutFromTheProductPageOrTheCartClosesTheLocalDatabase() {
        val before = openDatabases()
        AppUtils.sendOneClickCheckoutEvent(app, product("101", 1, 40f), true)
        AppUtils.sendOneClickCheckoutEvent(app, null, false)
        assertEquals(emptySet<SQLiteDatabase>(), openDatabases() - before)
    }
}
