/*
 * Runs QualaroApi's product, cart, account and messaging calls, and ApiClient's HTTP handling,
 * against BackendTest's stub backend under Robolectric. Before each test the app id is set, the
 * constants are re-read and goOnline runs. outcome turns a callback call into a result read with
 * getOrThrow or exceptionOrNull. Asynchronous calls are awaited with idleUntil on a variable their
 * callback sets. Tests that change shared state (current user, caching, the Retrofit switch,
 * system properties) restore it at the end, most of them in finally blocks.
 */
package api

import android.net.Uri
import api.http.ApiClient
import app.network.ApiClientFactory
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.DeliveryArea
import com.qualaro.model.Order
import com.qualaro.model.Product
import com.qualaro.model.User2
import com.qualaro.robin.activity.CartActivity
import com.qualaro.robin.kotlin.ui.splash.activity.BackendTest
import com.qualaro.robin.kotlin.ui.splash.activity.SplashRoutingTest
import com.qualaro.robin.kotlin.ui.splash.activity.SplashRoutingTest.Companion.backend
import com.qualaro.robin.kotlin.ui.splash.activity.SplashRoutingTest.Companion.idleUntil
import com.qualaro.robin.kotlin.ui.splash.activity.goOnline
import com.qualaro.robin.kotlin.ui.splash.activity.outcome
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URL
import metrics.MetricKey
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** QualaroApi's calls, made as the app makes them, against the stub backend's robin-demo. */
@RunWith(RobolectricTestRunner::class)
class QualaroApiTest : BackendTest() {
    /**
     * Runs before every test. Constants are re-read from the system properties each time, so a
     * test that restores robin.base_api_url in finally leaves the next test pointed at the
     * backend.
     */
    @Before
    fun load() {
        System.setProperty("robin.app_id", "robin-demo")
        AppConstants.loadConstants(RuntimeEnvironment.getApplication())
        goOnline(RuntimeEnvironment.getApplication())
    }

    /**
     * Names of a list response's products array, in response order, parsed with a null second
     * argument.
     */
    private fun names(list: JSONObject) = ListParser.parseProductsFiltered(list.getJSONArray("products"), null).map { it.name }

    /**
     * Makes customer 501 the current user from a login-shaped response that holds only the id; the
     * tests that use it log out at the end.
     */
    private fun customer501() = User2.initCurrentUserForLogin(JSONObject().put("data", JSONObject().put("id", "501")))

    @Test
    fun productListsByCollectionSearchVendorHandleAndIds() {
        // Every list call here asks for page 1 with the relevance sort and empty extra arguments.
        val sort = AppConstants.RELEVANCE
        assertEquals(listOf("Linen shirt", "Straw hat"), names(QualaroApi.fetchCollectionProducts("301", 1, "", sort, "")))
        assertEquals(listOf("Wool sweater", "Wool socks"), names(QualaroApi.fetchCollectionProducts("302", 1, "", sort, "")))
        val search = QualaroApi.searchProductsWithSuggestion("wool", 1, "", sort, "", true)
        assertEquals(listOf("Wool sweater", "Wool socks"), names(search))
        // The search also returns suggestions, which here are the same two names as the products.
        assertEquals(listOf("Wool sweater", "Wool socks"), search.getJSONArray("suggestions").let { List(it.length()) { i -> it.getString(i) } })
        assertEquals(listOf("Straw hat"), names(QualaroApi.searchProducts("straw", 1, "", sort, "")))
        assertEquals(listOf("Linen shirt", "Straw hat"), names(QualaroApi.fetchProductsByVendor("Robin Mills", 1, "", sort, "")))
        assertEquals(listOf("Wool sweater", "Wool socks"), names(QualaroApi.fetchProductByHandle("new-arrivals", 1, "", sort, "", null)))
        // The products come back in the order requested, 104 before 101, not sorted by id.
        assertEquals(listOf("104", "101"), outcome<List<Product>> { QualaroApi.fetchProductList("104,101", it) }.getOrThrow().map { it.productID })
    }

    @Test
    fun productPageReviewsEligibilityAndStorefrontProduct() {
        assertEquals("Straw hat", outcome<Product> { QualaroApi.fetchProductDetail("product_handle", "straw-hat", it) }.getOrThrow().name)
        // An unknown id ends in failure with the API's message rather than an empty product.
        assertEquals("Could not fetch the product", outcome<Product> { QualaroApi.fetchProductDetail("product_id", "999", it) }.exceptionOrNull()?.message)
        assertEquals("Linen shirt", outcome<Product> { QualaroApi.fetchReviews("101", it) }.getOrThrow().name)
        var loaded: Product? = null
        // The callback arrives asynchronously with product 104 loaded, so the test waits until
        // loaded is set.
        QualaroApi.fetchShopifyProduct(Product().apply { productID = "104" }) { loaded = it }
        idleUntil { loaded != null }
        // The loaded product also carries its available stock, 3.
        assertEquals("Wool sweater" to 3, loaded!!.name to loaded!!.availableQuantity)
        customer501()
        // The customer ordered 101, never 103.
        assertEquals(true, outcome<Boolean> { QualaroApi.checkWriteReviewEligible("101", it) }.getOrThrow())
        assertEquals(false, outcome<Boolean> { QualaroApi.checkWriteReviewEligible("103", it) }.getOrThrow())
        // Logging out keeps the customer from carrying over into later tests.
        User2.logoutUser()
    }

    @Test
    fun cartZipcodePincodeDeliveryAndOrderTags() {
        var valid = emptyList<Boolean>()
        // Two requests go out together and their callbacks can finish in either order, so the
        // results are collected and compared as a set.
        for (zipcode in listOf("62701", "10001")) {
            QualaroApi.validateZipcode(JSONObject().put("zipcode", zipcode).toString(), object : QualaroApi.DefaultCallback() {
                override fun onZipcodeResult(result: JSONObject) { valid = valid + result.getBoolean("valid") }
            })
        }
        idleUntil { valid.size == 2 }
        assertEquals(setOf(true, false), valid.toSet())
        // Delivery for product 101 depends on the pincode: 62704 is served and 10001 is not.
        assertEquals(true, QualaroApi.fetchPincodeCheck("101", "62704").getBoolean("deliverable"))
        assertEquals(false, QualaroApi.fetchPincodeCheck("101", "10001").getBoolean("deliverable"))

        // The country is set on CartActivity before the areas are fetched.
        CartActivity.country = "US"
        val areas = outcome<List<DeliveryArea>> { QualaroApi.fetchDeliveryAreas(it) }.getOrThrow()
        // Areas come back in order, each with its name and zipcode.
        assertEquals(listOf("Downtown" to "62701", "Westside" to "62704"), areas.map { it.name to it.zipcode })
        assertEquals("Delivery slot", CartActivity.checkoutAttributeKey)
        // 2026-12-21 is a Monday, 2026-12-26 a Saturday.
        assertEquals(listOf("09:00-12:00", "14:00-18:00"), outcome<List<String>> { QualaroApi.fetchDeliverySlots("2026-12-21", areas[0], it) }.getOrThrow())
        // The slots depend on day and area: on the weekend the first area has one slot and the
        // second has none.
        assertEquals(listOf("10:00-13:00"), outcome<List<String>> { QualaroApi.fetchDeliverySlots("2026-12-26", areas[0], it) }.getOrThrow())
        assertEquals(emptyList<String>(), outcome<List<String>> { QualaroApi.fetchDeliverySlots("2026-12-26", areas[1], it) }.getOrThrow())

        var lines: List<Product>? = null
        // The cart is sent as JSON with one line, product 103 at quantity 2, and the refreshed
        // line keeps that quantity.
        QualaroApi.refreshCart(JSONObject().put("products", org.json.JSONArray().put(JSONObject().put("product_id", "103").put("quantity", 2))).toString(),
            object : QualaroApi.DefaultCallback() {
                override fun onProductsResult(lineProducts: List<Product>, other: List<Product>) { lines = lineProducts }
            })
        idleUntil { lines != null }
        assertEquals(listOf("103" to 2), lines!!.map { it.productID to it.quantity })

        // A guest's order, tagged after checkout: the order's tags are stored.
        QualaroApi.addTagsToOrder("gid://shopify/Order/701")
        // Tagging finishes in the background, so the test reads customer 501's orders until the
        // first order has tags.
        val orders = AppConstants.BASE_API_URL + "/api/v3/get_orders?appid=robin-demo&customer_id=501"
        // Returns null while the first order has no tags array, which keeps idleUntil polling.
        val tags = { ApiClient.getJson(orders).getJSONArray("orders").getJSONObject(0).optJSONArray("tags")?.let { List(it.length()) { i -> it.getString(i) } } }
        idleUntil { tags() != null }
        // Both the app-order and guest tags end up stored on the order.
        assertEquals(listOf("app-order", "guest"), tags())
    }

    @Test
    fun accountOrdersNotificationsLoginMessagesDevicesAndCredits() {
        val base = AppConstants.BASE_API_URL
        // The store data holds the app name under data.store.APP_NAME.
        assertEquals("Robin Demo", outcome<JSONObject> { QualaroApi.fetchStoreData(it) }.getOrThrow().getJSONObject("data").getJSONObject("store").getString("APP_NAME"))
        assertEquals(listOf("701", "702"), outcome<List<Order>> { QualaroApi.fetchOrders("501", it) }.getOrThrow().map { it.orderID })
        // The cast is needed because fetchNotifications takes a callback typed on List<Any?>.
        @Suppress("UNCHECKED_CAST")
        val notifications = outcome<List<*>> { QualaroApi.fetchNotifications("2026-12-11T00:00:00Z", it as CartCallback<List<Any?>>) }
        assertEquals(listOf("Free shipping", "New arrivals"), notifications.getOrThrow().map { (it as com.qualaro.model.Notification).title })

        // login posts the app id and the given session token to the login endpoint and returns the
        // outcome.
        val login = { token: String -> outcome<JSONObject> { QualaroApi.loginWithSessionToken("$base/api/v1/login", null, JSONObject().put("appId", "robin-demo").put("session_token", token), it) } }
        val session = login("ada-account-token").getOrThrow()
        assertEquals("501", session.getJSONObject("data").getString("id"))
        // The session JSON also holds the response-time metric key next to the data.
        assertTrue(session.has(MetricKey.RESPONSE_TIME.value))
        // A token the backend rejects ends in failure with the message Error.
        assertEquals("Error", login("stale-token").exceptionOrNull()?.message)

        val device = JSONObject().put("appId", "robin-demo").put("deviceId", "device-a").put("token", "push-token")
        // Registration returns the device id, and the backend keeps the push token under that id.
        assertEquals("device-a", outcome<JSONObject> { QualaroApi.registerDevice("$base/events/api/devices/register", null, device, it) }.getOrThrow().getString("device_id"))
        assertEquals("push-token", backend.devices.getValue("device-a").getString("token"))

        val message = JSONObject().put("email", "ada@example.com").put("message", "Where is my order?")
        // postMessage returns the server's thank-you text, and the message sent is the last one
        // the backend stored.
        assertEquals("Thanks, we got your message", outcome<String> { QualaroApi.postMessage("$base/api/v1/messages", message, null, it) }.getOrThrow())
        assertEquals("Where is my order?", backend.messages.last().getString("message"))

        customer501()
        // fetchStoreCredits returns before the credits arrive and then writes them to the current
        // user. That is why customer501 runs first and the test waits for 20 points.
        QualaroApi.fetchStoreCredits()
        idleUntil { User2.getCurrentUser().currentRewardPoints == 20f }
        assertEquals(20f, User2.getCurrentUser().currentRewardPoints)
        User2.logoutUser()
    }

    @Test
    fun apiClientSendsTheCacheHeaderAndJsonBodies() {
        // Caching is on, with a 300-second age, only for this one call. It is switched off before
        // any assertion, so a failing assertion cannot leave it on.
        AppConfig.newAddonObject.clientCaching.android.set(true, 300)
        ApiClient.getJson(AppConstants.BASE_API_URL + "/api/v3/get_orders?appid=robin-demo&customer_id=501")
        AppConfig.newAddonObject.clientCaching.android.set(false, 0)
        // The request carries Cache-Control max-age=300, matching the age just set.
        assertEquals("max-age=300", backend.requests.last().requestHeaders.getFirst("Cache-Control"))
        // POST through requestJson, with the app's headers: the store comes from X-APP-ID.
        val zipcode = outcome<JSONObject> { QualaroApi.requestJson(AppConstants.BASE_API_URL + "/api/zipcode_validator", JSONObject().put("zipcode", "62704"), it) }
        assertEquals("Westside", zipcode.getOrThrow().getString("area"))
        assertTrue(zipcode.getOrThrow().has(MetricKey.RESPONSE_TIME.value))
        // The X-APP-ID header carries the app id set in @Before.
        assertEquals("robin-demo", backend.requests.last().requestHeaders.getFirst("X-APP-ID"))
        // A failure status without a message still reaches the error branch.
        val removed = outcome<JSONObject> { QualaroApi.requestJson(AppConstants.BASE_API_URL + "/api/file-remove?filePath=none.png", JSONObject(), it) }
        assertEquals("Error while fetching json data", removed.exceptionOrNull()?.message)
    }

    @Test
    fun apiClientGivesUpOnARedirectLoop() {
        // A local server on a free port (0) that redirects every path to /again, forming an
        // endless loop.
        val loop = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        loop.createContext("/") { it.responseHeaders.add("Location", "/again"); it.sendResponseHeaders(302, -1); it.close() }
        loop.start()
        try {
            // getJson gives up on the loop and returns an empty JSON object instead of throwing or
            // hanging.
            assertEquals(0, ApiClient.getJson("http://127.0.0.1:${loop.address.port}/again").length())
        } finally {
            // Stopped with no delay, so the port is released even when the assertion fails.
            loop.stop(0)
        }
    }

    @Test
    fun appClientsAreBuiltOnceAndSendOneContentType() {
        // Reading callFactory twice gives the same instance, so each Retrofit client is built once
        // and reused.
        assertSame(ApiClientFactory.retrofit.callFactory(), ApiClientFactory.retrofit.callFactory())
        assertSame(ApiClientFactory.retrofitNoLogging.callFactory(), ApiClientFactory.retrofitNoLogging.callFactory())
        AppConfig.enableRetrofitNetworkCall = true // a store that loads product pages through the app's client
        try {
            // With the switch on, the product page goes through the app's Retrofit client; finally
            // turns the switch off again.
            assertEquals("Straw hat", outcome<Product> { QualaroApi.fetchProductDetail("product_handle", "straw-hat", it) }.getOrThrow().name)
        } finally {
            AppConfig.enableRetrofitNetworkCall = false
        }
        // The product request carries exactly one Content-Type value, application/json.
        assertEquals(listOf("application/json"), backend.requests.last { it.requestURI.path == "/api/v2/product" }.requestHeaders["Content-Type"])
    }

    @Test
    fun liveDataStaysUncachedWhileTheCachingConfigCannotBeRead() {
        val caching = AppConfig.newAddonObject.clientCaching
        caching.preventCachingArray = null // not set yet
        try {
            // When the caching config cannot be read, the availability URL counts as not
            // cacheable.
            assertFalse(ApiClientFactory.isCacheableUri(Uri.parse(AppConstants.BASE_API_URL + "/api/availability")))
        } finally {
            // Set back to an empty list once the check has run.
            caching.preventCachingArray = ArrayList()
        }
    }

    @Test
    fun apiClientRefreshesOnceOnARejectionAndDropsAuthOnARedirectToAnotherOrigin() {
        // The app's calls to the platform's host name reach the stub backend through a proxy.
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", URL(backend.baseUrl).port.toString())
        // The base URL becomes a platform host name that the proxy sends to the stub; the
        // constants are reloaded to pick it up.
        System.setProperty("robin.base_api_url", "http://api.storeplatform.example")
        AppConstants.loadConstants(RuntimeEnvironment.getApplication())
        auth.SessionManager.saveRole(auth.Role.DEFAULT) // a shopper's session, not a preview login
        try {
            val orders = AppConstants.BASE_API_URL + "/api/v3/get_orders?appid=robin-demo&customer_id=501"
            // The first call succeeds with the current app token.
            assertEquals(2, ApiClient.getJson(orders).getJSONArray("orders").length())
            backend.appInitTokens.clear() // the platform revokes the app's token
            // Counting requests from this point isolates the traffic of the next call.
            val before = backend.requests.size
            assertEquals(2, ApiClient.getJson(orders).getJSONArray("orders").length())
            val calls = backend.requests.drop(before).map { it.requestURI.path to it.responseCode }
            // Exactly one refresh happens: the rejected call, one app-init, then one successful
            // retry.
            assertEquals(listOf("/api/v3/get_orders" to 401, "/api/storefront/app-init" to 200, "/api/v3/get_orders" to 200), calls)

            // robin-express is served by its region's server: this server's own address.
            val start = backend.requests.size
            val store = ApiClient.getJson(AppConstants.BASE_API_URL + "/api/v2/storedata?appid=robin-express&language_code=en")
            assertEquals("Robin Express", store.getJSONObject("data").getJSONObject("store").getString("APP_NAME"))
            val hops = backend.requests.drop(start)
            // The first hop answers 302 toward the region server, and the second serves the store.
            assertEquals(listOf(302, 200), hops.map { it.responseCode })
            // The bearer token goes only to the platform host; the request to the region server
            // carries none.
            assertEquals(listOf(true, false), hops.map { it.requestHeaders.getFirst("Authorization").orEmpty().startsWith("Bearer ") })
        } finally {
            // The proxy settings are cleared and the base URL pointed back at the backend, and
            // @Before reloads the constants from it for the next test.
            System.clearProperty("http.proxyHost")
            System.clearProperty("http.proxyPort")
            System.setProperty("robin.base_api_url", backend.baseUrl)
        }
    }
}
