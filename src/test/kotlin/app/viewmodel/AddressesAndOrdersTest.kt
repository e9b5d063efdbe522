/*
 * Drives the address, order-history, QR-code and reorder view models against a local backend with
 * a signed-in customer, checking the values their callbacks deliver. The companion sets the
 * backend up once for the class, and each test then starts the app and logs in afresh in signIn.
 * signIn waits for a current user because every test reads its access token. The failure cases
 * swap AppConstants.CUSTOMER_ACCOUNT_URL for a not-found page or a closed port and check that
 * exactly one error reaches the caller. The reorder case runs an old order through the
 * availability check into the local cart database.
 */
package app.viewmodel

import ac.SplashViewModelFactory
import api.ListParser
import app.address.CountryListResponse
import app.network.ApiClientFactory
import app.payload.LoginRequestBody
import app.repository.AddAddressRepository
import app.repository.MyAccountRepository
import app.repository.MyAddressRepository
import app.repository.ReOrderRepository
import app.repository.MyOrdersRepository
import cart.CartChecks
import com.qualaro.model.AppConstants
import com.qualaro.model.Order
import com.qualaro.model.User2
import com.qualaro.robin.kotlin.data.model.response.GraphQlResponse
import com.qualaro.robin.kotlin.data.model.response.QrCodeResponse
import com.qualaro.robin.kotlin.data.network.AddAddressApi
import com.qualaro.robin.kotlin.data.network.MyAccountApi
import com.qualaro.robin.kotlin.data.network.MyAddressApi
import com.qualaro.robin.kotlin.data.network.MyOrdersApi
import com.qualaro.robin.kotlin.data.network.ReOrderApi
import com.qualaro.robin.kotlin.ui.splash.activity.SplashRoutingTest
import com.qualaro.robin.kotlin.ui.splash.activity.answer
import com.qualaro.robin.kotlin.ui.splash.activity.startApp
import database.DbHelper
import java.net.ServerSocket
import java.util.Base64
import java.util.Collections
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The address book, the order history with its QR code, and reorder, for the stub backend's customer of robin-demo. */
@RunWith(RobolectricTestRunner::class)
class AddressesAndOrdersTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startBackend() {
            // Runs first because the next line copies the robin.base_api_url property as it stands
            // after this call.
            SplashRoutingTest.startBackend()
            // Points customer account calls at the same server as the REST calls, so both kinds of
            // request reach one backend.
            System.setProperty("robin.customer_account_url", System.getProperty("robin.base_api_url"))
        }

        @AfterClass @JvmStatic
        fun stopBackend() = SplashRoutingTest.stopBackend()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Shared error callback that turns any unexpected failure into a test failure; the Throwable
     * is wrapped, so a null one still fails.
     */
    private val fail: (Throwable?) -> Unit = { throw AssertionError(it) }

    /** Where the stub backend answers with its not-found page, not JSON. */
    private val notFoundPage get() = System.getProperty("robin.base_api_url") + "/gone"

    /** A URL nothing listens on, so a call to it fails as with no network. */
    private fun unreachable() = "http://localhost:${ServerSocket(0).use { it.localPort }}"

    /** Starts the app and signs the customer in through the splash's login. */
    @Before
    fun signIn() {
        startApp("robin-demo")
        // Clears any user left by an earlier test, so the wait below can only end on this login's
        // user.
        User2.logoutUser()
        // On success the login body is parsed into the current user; a failure throws through
        // fail.
        SplashViewModelFactory(app).create(SplashViewModel::class.java).login(
            LoginRequestBody("ada@example.com", "lovelace", AppConstants.APP_ID),
            { User2.initCurrentUserForLogin(JSONObject(it.string())) }, fail
        )
        // Login answers asynchronously, so the test blocks here until a current user exists,
        // before any test reads its token.
        SplashRoutingTest.idleUntil { User2.getCurrentUser() != null }
    }

    @Test
    fun deletingOneOfTwoAddressesLeavesOneAndCountriesLoad() {
        val viewModel = AddressViewModel(MyAddressRepository.create(app, ApiClientFactory.retrofit.create(MyAddressApi::class.java)))
        val token = User2.getCurrentUser().accessToken
        // The same callback serves as both success and failure, so the result is either the
        // deleted ID or an error message; comparing with 601 tells the two apart.
        val deleted = answer<String> { viewModel.deleteAddress(token, "601", it, it) }
        assertEquals("601", deleted)
        // Fetches the address list again; the check below then reads the list from the current
        // user, expecting only 602 of the two.
        runBlocking { CustomerAddressFetcher(token, "test", { throw AssertionError(it) }, {}).fetch() }
        assertEquals(listOf("602"), User2.getCurrentUser().addressList.map { it.addressID })

        val repository = AddAddressRepository.create(app, ApiClientFactory.retrofit.create(AddAddressApi::class.java))
        // execute takes the failure callback first and the success callback second.
        val countries = answer<CountryListResponse> { repository.fetchCountries().execute(fail, it) }
        assertEquals(listOf("United States", "Canada", "France"), countries.data?.map { it.name })
    }

    @Test
    fun deletingAnAddressWithoutNetworkOrGettingAPageBackIsOneFailure() {
        val viewModel = AddressViewModel(MyAddressRepository.create(app, ApiClientFactory.retrofit.create(MyAddressApi::class.java)))
        val token = User2.getCurrentUser().accessToken
        // Nothing listens on this port, so the request fails at connection time and the view model
        // reports its generic message.
        AppConstants.CUSTOMER_ACCOUNT_URL = unreachable()
        assertEquals("Something went wrong", answer<String> { viewModel.deleteAddress(token, "602", it, it) })
        AppConstants.CUSTOMER_ACCOUNT_URL = notFoundPage
        // Synchronized because the callbacks may run on a thread other than the test's.
        val failures = Collections.synchronizedList(mutableListOf<String>())
        viewModel.deleteAddress(token, "602", { failures += it }, { failures += it })
        SplashRoutingTest.idleUntil { failures.isNotEmpty() }
        // Gives a second callback time to arrive, so the exact-list check below would catch a
        // failure reported twice.
        Thread.sleep(200)
        assertEquals(listOf("Error while deleting the address"), failures)
    }

    @Test
    fun fetchingTheAddressesAgainHoldsEachOnceAndAFailedFetchIsReported() {
        val token = User2.getCurrentUser().accessToken
        var fetched: GraphQlResponse? = null
        // Fetching twice checks that a repeated fetch replaces the list rather than appending to
        // it: the user's list must equal one response's IDs, in order.
        repeat(2) { runBlocking { CustomerAddressFetcher(token, "test", { throw AssertionError(it) }, { fetched = it }).fetch() } }
        assertEquals(fetched!!.data!!.customer!!.addresses!!.nodes!!.map { it!!.id }, User2.getCurrentUser().addressList.map { it.addressID })
        // A non-JSON page and a refused connection must both reach the error callback with a
        // non-empty message; the success callback throws if called.
        for (url in listOf(notFoundPage, unreachable())) {
            AppConstants.CUSTOMER_ACCOUNT_URL = url
            assertTrue(answer<String> { runBlocking { CustomerAddressFetcher(token, "test", it, { throw AssertionError("fetched") }).fetch() } }.isNotEmpty())
        }
    }

    @Test
    fun ordersOfARequestTheServerRefusesAreAFailureNotAnEmptyList() {
        // A body without a query: the customer account API answers 400 with no GraphQL errors.
        val url = "${AppConstants.CUSTOMER_ACCOUNT_URL}/${AppConstants.SHOPIFY_STORE_ID}/account/customer/api/2025-04/graphql"
        val request = Request.Builder().url(url).post("{}".toRequestBody("application/json".toMediaType())).addHeader("Authorization", User2.getCurrentUser().accessToken).build()
        // The error callback's second argument is ignored. Success reports a count, so an empty
        // list would show as "0 orders" instead of the expected failure text.
        val answered = answer<String> { done -> runBlocking { OrdersFetcher(OkHttpClient(), request, { message, _ -> done(message) }, JSONObject(), { done("${it.size} orders") }).fetch() } }
        assertEquals("something went wrong", answered)
    }

    @Test
    fun ordersListBothPastOrdersAndTheQrCodeLoads() {
        val viewModel = OrdersViewModel(MyAccountRepository.create(app, ApiClientFactory.retrofit.create(MyAccountApi::class.java)))
        // Orders keep the server's order; only their numbers are compared.
        assertEquals(listOf("#1001", "#1002"), answer<List<Order>> { viewModel.getOrders(it, fail) }.map { it.orderNumber })
        val qrCode = answer<QrCodeResponse> { viewModel.getQrCode(it, fail) }.qrCode
        // The QR code arrives as Base64 image bytes; decoding it and reading it as an image proves
        // it is a real picture 200 pixels wide.
        assertEquals(200, ImageIO.read(Base64.getDecoder().decode(qrCode).inputStream()).width)
    }

    @Test
    fun reorderAddsOnlyTheProductStillAvailableToTheCart() {
        val viewModel = OrderViewModel(ReOrderRepository.create(app, ApiClientFactory.retrofit.create(ReOrderApi::class.java)))
        // The reorder answer is the old order's body, which is posted unchanged to the
        // availability endpoint.
        val order = JSONObject(answer<ResponseBody> { viewModel.reorder("702", it, fail) }.string())
        val url = AppConstants.BASE_API_URL + "/api/checkout/availability?appid=" + AppConstants.APP_ID
        val lines = JSONObject(answer<ResponseBody> { viewModel.postRequest(url, order, it, fail) }.string())
        // Each returned product goes through add-to-cart validation, where true means it was
        // added; the expected list is one true and one false.
        val added = ListParser.parseProductsSimple(lines.getJSONArray("data")).map { CartChecks.validateAddToCart(it, null, app, "reorder") }
        assertEquals(listOf(true, false), added)
        // Only product 101 reaches the cart database, matching the single true above.
        assertEquals(listOf("101"), CartChecks.getCartProducts(DbHelper(app), "").map { it.productID })
    }

    @Test
    fun pastOrdersAndTheProductsOfOneToReorder() {
        val viewModel = MyOrdersViewModel(MyOrdersRepository.create(app, ApiClientFactory.retrofit.create(MyOrdersApi::class.java)))
        // Customer 501 has orders 701 and 702; 702 is then reordered to list its products.
        assertEquals(listOf("701", "702"), answer<List<Order>> { viewModel.fetchOrders(AppConstants.APP_ID, "501", it, fail) }.map { it.orderID })
        val products = JSONObject(answer<ResponseBody> { viewModel.reorder("702", it, fail) }.string()).getJSONArray("products")
        assertEquals(listOf("101", "102"), List(products.length()) { products.getJSONObject(it).getString("product_id") })
    }
}
