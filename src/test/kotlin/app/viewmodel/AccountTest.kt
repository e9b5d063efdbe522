/*
 * Tests customer accounts against the test backend. It covers registration, OTP login by email and
 * by phone, store-password and social login, customer deletion, adding, updating and fetching
 * addresses, token-refresh handling, and the admin's OTP and QR verification. Unlike the other
 * test classes it does not extend BackendTest: its companion starts the backend once for the class
 * and points the customer-account and OTP base URLs at the same server through system properties.
 * Each test starts the app for the demo store and keeps the splash activity, which is passed to
 * the address calls. answer turns a callback into a returned value, and signIn and
 * registerCustomer load a response into User2's current user.
 */
package app.viewmodel

import ac.NewCustomerAccountViewModelFactory
import android.os.Looper
import app.network.ApiClientFactory
import app.payload.LoginRequestBody
import app.payload.LoginWithEmailRequest
import app.payload.LoginWithPhoneRequest
import app.payload.OtpVerifyRequest
import app.payload.QrVerifyRequest
import app.payload.QualaroRegisterRequest
import app.payload.SocialLoginRequest
import app.repository.LoginRepository
import app.repository.OtpLoginRepository
import app.repository.RegisterRepository
import com.google.gson.Gson
import com.qualaro.model.AppConstants
import com.qualaro.model.User2
import com.qualaro.robin.kotlin.customWidget.QRDialogFragment
import com.qualaro.robin.kotlin.data.model.response.TokenResponse
import com.qualaro.robin.kotlin.data.network.LoginApi
import com.qualaro.robin.kotlin.data.network.MyAccountApi
import com.qualaro.robin.kotlin.data.network.OTPLoginApi
import com.qualaro.robin.kotlin.data.network.RegisterApi
import com.qualaro.robin.kotlin.data.network.SuperAdminApi
import com.qualaro.robin.kotlin.ui.splash.activity.SplashActivityKt
import com.qualaro.robin.kotlin.ui.splash.activity.SplashRoutingTest
import com.qualaro.robin.kotlin.ui.splash.activity.answer
import com.qualaro.robin.kotlin.ui.splash.activity.goOffline
import com.qualaro.robin.kotlin.ui.splash.activity.startApp
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Registration, OTP, social and store login, the account's addresses and the admin's QR code, against the stub backend. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startBackend() {
            SplashRoutingTest.startBackend()
            // Copies base_api_url into customer_account_url and otp_login_base_api_url, so the
            // account and OTP clients reach the same server as the main API.
            for (key in listOf("customer_account_url", "otp_login_base_api_url")) System.setProperty("robin.$key", System.getProperty("robin.base_api_url"))
        }

        @AfterClass @JvmStatic
        fun stopBackend() = SplashRoutingTest.stopBackend()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * These getters build a new view model, repository and API each time they are used.
     */
    private val register get() = RegisterViewModel(RegisterRepository.create(app, ApiClientFactory.retrofit.create(RegisterApi::class.java)))
    private val account get() = AccountViewModel(LoginRepository.create(app, ApiClientFactory.retrofit.create(LoginApi::class.java)))
    /**
     * Any error callback that should not fire fails the test, with the error as the cause.
     */
    private val fail: (Throwable) -> Unit = { throw AssertionError(it) }
    private lateinit var splash: SplashActivityKt

    /**
     * Parses the response body and loads it as the current user, as a login would.
     */
    private fun signIn(body: okhttp3.ResponseBody) = User2.initCurrentUserForLogin(JSONObject(body.string()))

    private fun registerCustomer(email: String, phone: String) {
        // Logs out first, so the registration response becomes the only session.
        User2.logoutUser()
        signIn(answer { register.registerAccount(QualaroRegisterRequest("Grace", "Hopper", email, "cobol", phone), it, fail) })
    }

    @Before
    fun start() {
        splash = startApp("robin-demo").first
    }

    @Test
    fun registeringGivesCountryCodesSignupPointsAndASession() {
        // Three dial codes in the order the backend gives them, including two with +1.
        assertEquals(listOf("+1", "+1", "+33"), answer { register.fetchCountryCodes(it, fail) }.data.map { it.dialCode })
        registerCustomer("grace@example.com", "+15550100")
        // The points arrive asynchronously, hence the wait; a new signup has 100.
        register.fetchRewardPoints()
        SplashRoutingTest.idleUntil { User2.getCurrentUser().currentRewardPoints > 0 }
        assertEquals(100f, User2.getCurrentUser().currentRewardPoints)
        // The session is posted asynchronously; the wait below ends once the backend has recorded
        // it.
        register.preloadSession()
        SplashRoutingTest.idleUntil { SplashRoutingTest.backend.sessions.isNotEmpty() }
        assertEquals("grace@example.com", SplashRoutingTest.backend.sessions.single().getString("email"))
        // A second registration with the same email fails, and its message carries the HTTP 409
        // status.
        assertTrue(answer<Throwable> { register.registerAccount(QualaroRegisterRequest("G", "H", "grace@example.com", "x", ""), { throw AssertionError("accepted") }, it) }.message!!.contains("409"))
    }

    @Test
    fun aNewCustomerLogsInByOtpByEmailAndByPhoneAndAWrongOtpIsRefused() {
        registerCustomer("otp@example.com", "+15550101")
        User2.logoutUser()
        // Uses otpRetrofit, the client on the OTP base URL that the companion set.
        val login = LoginViewModel(OtpLoginRepository.create(app, ApiClientFactory.otpRetrofit.create(OTPLoginApi::class.java)))
        // Each pair holds an identifier and a function that sends a code to it and calls done once
        // sending succeeds.
        for ((to, send) in listOf<Pair<String, (() -> Unit) -> Unit>>(
            "otp@example.com" to { done -> login.loginWithEmail(LoginWithEmailRequest("otp@example.com"), { done() }, fail) },
            "+15550101" to { done -> login.loginWithPhone(LoginWithPhoneRequest("+15550101"), { done() }, fail) }
        )) {
            User2.logoutUser()
            answer<Unit> { done -> send { done(Unit) } }
            // A wrong code is refused first, and the right code still works afterwards.
            answer<Throwable> { login.verifyOtp(OtpVerifyRequest(to, "000000"), { throw AssertionError("accepted") }, it) }
            // The backend keeps issued codes under the store, "customers" and the lowercased
            // identifier; lowercasing changes only the email, not the phone.
            val code = SplashRoutingTest.backend.otps.getValue("robin-demo/customers/${to.lowercase()}")
            val session = answer { login.verifyOtp(OtpVerifyRequest(to, code), it, fail) }
            // The verify response is turned back into JSON with Gson so that User2 can load it
            // like a login payload.
            User2.initCurrentUserForLogin(JSONObject(Gson().toJson(session)))
            // Both identifiers lead to the same customer registered at the start.
            assertEquals("otp@example.com", User2.getCurrentUser().email)
        }
    }

    @Test
    fun storeAndSocialLoginCountriesPointsAndDeletingTheCustomerEndsItsSession() {
        signIn(answer { account.login(LoginRequestBody("ada@example.com", "lovelace", AppConstants.APP_ID), it, fail) })
        // Refreshed asynchronously; this store customer has 500 points.
        account.refreshRewardPoints()
        SplashRoutingTest.idleUntil { User2.getCurrentUser().currentRewardPoints > 0 }
        assertEquals(500f, User2.getCurrentUser().currentRewardPoints)
        assertEquals(3, JSONObject(answer { account.getCountries(it, fail) }.string()).getJSONArray("data").length())
        // A wrong password must reach the error callback; answer waits for that throwable.
        answer<Throwable> { account.login(LoginRequestBody("ada@example.com", "wrong", AppConstants.APP_ID), { throw AssertionError("accepted") }, it) }

        User2.logoutUser()
        signIn(answer { account.loginWithSocial(SocialLoginRequest("google", "id-token", "social@example.com", "Social Person"), it, fail) })
        val user = User2.getCurrentUser()
        assertEquals("social@example.com", user.email)
        assertEquals("success", answer { account.deleteCustomer(AppConstants.APP_ID, user.id, it, fail) }.status)
        User2.logoutUser()
        // A fetch with the deleted customer's token ends in onError, and its message names the
        // invalid token.
        val refused = answer<String> { fetchAddresses(user.accessToken, it) }
        assertTrue(refused, refused.contains("Invalid access token"))
    }

    private fun fetchAddresses(token: String, onError: (String) -> Unit) =
        runBlocking { CustomerAddressFetcher(token, "test", onError, {}).fetch() }

    @Test
    fun anAddedThenUpdatedAddressShowsInTheFetchedList() {
        registerCustomer("home@example.com", "")
        val viewModel = NewCustomerAccountViewModelFactory(app).create(NewCustomerAccountViewModel::class.java)
        val token = User2.getCurrentUser().accessToken
        answer<Unit> { done -> viewModel.addCustomerAddress("test", splash, token, "1 Main St", "", "Boston", "", "Grace", "Hopper", "", "US", "02110", "MA", true, { done(Unit) }, { m, _ -> throw AssertionError(m) }) }
        // single() requires the add to have left exactly one address on the current user; its id
        // is used for the update.
        val id = User2.getCurrentUser().addressList.single().addressID
        answer<Unit> { done -> viewModel.updateCustomerAddress("test", splash, token, "2 Main St", "", "Boston", "", "Grace", "Hopper", "", "US", "02110", "MA", true, id, { done(Unit) }, { m, _ -> throw AssertionError(m) }) }
        answer<Unit> { done -> viewModel.addCustomerAddress("test", splash, token, "5 Rue Neuve", "", "Lyon", "", "Grace", "Hopper", "", "FR", "69001", "", false, { done(Unit) }, { m, _ -> throw AssertionError(m) }) }
        // Clears the local list so that the fetch below proves the addresses come from the
        // backend.
        User2.getCurrentUser().addressList.clear()
        fetchAddresses(token) { throw AssertionError(it) }
        // The update replaced "1 Main St" in place rather than adding a third address.
        assertEquals(listOf("2 Main St", "5 Rue Neuve"), User2.getCurrentUser().addressList.map { it.address1 })

        User2.logoutUser()
        // After logout, fetchCustomer with the token loads the customer back as the current user.
        answer<Unit> { done -> viewModel.fetchCustomer(token, { done(Unit) }, { m, _ -> throw AssertionError(m) }) }
        assertEquals("home@example.com", User2.getCurrentUser().email)
        // Orders for another token come back newest first.
        assertEquals(listOf("#1002", "#1001"), answer { viewModel.fetchOrders("ada-account-token", it, { m, _ -> throw AssertionError(m) }) }.map { it.orderNumber })
        // Logout clears the current user and makes the token unusable, as the last two checks
        // show.
        answer<Unit> { done -> viewModel.logout(token, { done(Unit) }, { throw AssertionError(it) }) }
        assertNull(User2.getCurrentUser())
        assertEquals("Invalid access token", answer<String> { fetchAddresses(token, it) })
    }

    @Test
    fun anAddressAddedOrUpdatedAsTheDefaultBecomesTheDefault() {
        registerCustomer("default@example.com", "")
        val viewModel = NewCustomerAccountViewModelFactory(app).create(NewCustomerAccountViewModel::class.java)
        val token = User2.getCurrentUser().accessToken
        fun add(street: String, default: Boolean) = answer<Unit> { done -> viewModel.addCustomerAddress("test", splash, token, street, "", "Boston", "", "Grace", "Hopper", "", "US", "02110", "MA", default, { done(Unit) }, { m, _ -> throw AssertionError(m) }) }
        // Refetches the addresses, then reads the default one's street, or null if there is no
        // default.
        fun defaultStreet(): String? { fetchAddresses(token) { throw AssertionError(it) }; return User2.getCurrentUser().defaultAddress?.address1 }
        add("1 Main St", false)
        // Adding an address as the default takes the default from the earlier one.
        add("2 Main St", true)
        assertEquals("2 Main St", defaultStreet())
        val first = User2.getCurrentUser().addressList.first { it.address1 == "1 Main St" }.addressID
        // Updating the first address with the default flag set moves the default back to it.
        answer<Unit> { done -> viewModel.updateCustomerAddress("test", splash, token, "1 Main St", "", "Boston", "", "Grace", "Hopper", "", "US", "02110", "MA", true, first, { done(Unit) }, { m, _ -> throw AssertionError(m) }) }
        assertEquals("1 Main St", defaultStreet())
    }

    @Test
    fun deletingTheCustomerOfflineSaysSo() {
        goOffline(app)
        // Offline, deleting a customer fails with the connection message.
        assertEquals("NO INTERNET CONNECTION", answer<Throwable> { account.deleteCustomer(AppConstants.APP_ID, "501", { throw AssertionError("deleted") }, it) }.message)
    }

    @Test
    fun aNewTokenIsNoErrorMessageAndAFailedRefreshIsReportedOnce() {
        val viewModel = NewCustomerAccountViewModelFactory(app).create(NewCustomerAccountViewModel::class.java)
        var token = ""
        // Invoking the handler with a token response passes its access token to the callback.
        TokenResponseHandler(viewModel) { token = it }(TokenResponse("new-token", 3600, "refresh-token", "id-token"))
        // Runs pending main-thread work, so any posted errorMessage would be set before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("new-token" to null, token to viewModel.errorMessage.value)
        // The stub backend's not-found page, not a token; then a URL nothing listens on.
        val errors = mutableListOf<String>()
        // ServerSocket(0) obtains a free port from the system and closes it at once.
        for (url in listOf(SplashRoutingTest.backend.baseUrl + "/gone", "http://localhost:${ServerSocket(0).use { it.localPort }}")) {
            // A failed refresh must go to onError; the success callback fails the test.
            runBlocking { RefreshTokenFetcher(OkHttpClient(), Request.Builder().url(url).build(), JSONObject(), { m, _ -> errors += m }, { throw AssertionError(it) }, viewModel).fetch() }
        }
        // Two failing URLs give exactly two errors, one per failed refresh.
        assertEquals(2, errors.size)
    }

    @Test
    fun theAdminsOtpAndQrAreVerifiedAndTheQrDialogDismisses() {
        val admin = ApiClientFactory.retrofit.create(SuperAdminApi::class.java)
        runBlocking {
            admin.sendOtpAsync(LoginWithEmailRequest("owner@example.com")).await()
            // Admin codes are kept under the "admins" key, separate from customer codes.
            admin.verifyOtpAsync(OtpVerifyRequest("owner@example.com", SplashRoutingTest.backend.otps.getValue("robin-demo/admins/owner@example.com"))).await()
            admin.verifyQrAsync(QrVerifyRequest(AppConstants.SHOPIFY_STORE_ID, "owner@example.com")).await()
        }
        val qrCode = runBlocking { ApiClientFactory.retrofit.create(MyAccountApi::class.java).getQrCodeAsync("ada@example.com").await() }.qrCode
        val dialog = QRDialogFragment().apply { arguments = android.os.Bundle().apply { putString("name", "Owner"); putString("qrCode", qrCode) } }
        dialog.show(splash.supportFragmentManager, "qr")
        // Waits until the dialog is resumed and its QR image has been decoded.
        SplashRoutingTest.idleUntil { dialog.isResumed && dialog.binding.qrImage.drawable != null }
        // The rendered QR image is 200 px wide.
        assertEquals(200, dialog.binding.qrImage.drawable.intrinsicWidth)
        assertEquals("Owner", dialog.binding.nameText.text.toString())
        dialog.binding.closeButton.performClick()
        // Closing dismisses the dialog; after the wait, no fragment is left under the "qr" tag.
        SplashRoutingTest.idleUntil { !dialog.isAdded }
        assertNull(splash.supportFragmentManager.findFragmentByTag("qr"))
    }
}
