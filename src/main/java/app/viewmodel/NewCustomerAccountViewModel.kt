/*
 * Runs customer-account sign-in and account data calls. It builds an OAuth authorization URL with
 * a PKCE challenge, exchanges the returned code for tokens, refreshes tokens, and sends GraphQL
 * requests for orders and for creating or updating addresses. Each network method builds its
 * request on the calling thread, then launches a coroutine on Dispatchers.IO and hands the request
 * and callbacks to a separate fetcher or helper, passing this ViewModel to those that take it. The
 * fields clientId, redirectUri, origin and codeVerifier are shared across calls and refilled from
 * AppConfig.newCustomerAccountConfig. getToken can only succeed after getNewCustomerAccountUrl has
 * set codeVerifier on the same instance.
 */
package app.viewmodel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.dialog.AlertDialogHelper
import logging.CheckoutSource
import logging.LogLevel
import app.repository.CustomerLoginRepository
import tracking.TrackerType
import com.google.gson.Gson
import com.qualaro.model.Address
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.Order
import com.qualaro.model.User2
import com.qualaro.robin.activity.OrderSummaryActivity
import com.qualaro.robin.kotlin.data.manager.PreferenceManager
import com.qualaro.robin.kotlin.data.model.response.GraphQlResponse
import com.qualaro.robin.kotlin.utility.AppUtils
import com.qualaro.robin.kotlin.utility.DatadogLogs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.TimeUnit

/**
 * In this class the repository is used only for the authorization-code login in getToken; every
 * other request is built directly with OkHttp.
 */
class NewCustomerAccountViewModel(newCustomerAccountRepository: CustomerLoginRepository) :
    ViewModel() {
    private val repository: CustomerLoginRepository =
        newCustomerAccountRepository
    /**
     * Private mutable backing for customer; outside code observes it through the read-only
     * customer property.
     */
    private val customerMutable = MutableLiveData<User2>()
    val customer: LiveData<User2>
        get() = customerMutable
    /**
     * errorMessage is public and mutable, and errorMessageLiveData exposes the same object as
     * read-only LiveData, so observing either name sees the same values.
     */
    val errorMessage = MutableLiveData<String>()
    val errorMessageLiveData: LiveData<String>
        get() = errorMessage
    /**
     * Starts as false; it is declared var, so the property itself can be replaced, not only its
     * value.
     */
    var loadingState = MutableLiveData(false)
    /**
     * Store-specific root used by getToken for the token endpoint; refreshToken builds the same
     * token URL by its own concatenation, so a change to one must be copied to the other.
     */
    private val baseUrl =
        "https://shopify.com/" + AppConstants.SHOPIFY_STORE_ID
    /**
     * These four fields carry state between calls: each flow refills the ones it needs from
     * AppConfig.newCustomerAccountConfig, but when that config is null the values left by an
     * earlier call are kept.
     */
    private var clientId: String = ""
    private var origin: String = ""
    private var redirectUri: String = ""
    /**
     * Set by getNewCustomerAccountUrl and read by getToken; the verifier sent at token exchange
     * must be the one whose challenge went into the authorization URL, and each new URL request
     * replaces it.
     */
    private var codeVerifier: String = ""

    /**
     * Draws 32 random bytes and encodes them URL-safe without padding or line breaks. That gives
     * 43 characters (256 bits divided by 6 bits per character rounds up to 43), which can go
     * straight into a query parameter.
     */
    private fun createState(): String {
        val bytes = ByteArray(32)
        SecureRandom().nextBytes(bytes)
        return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }

    /**
     * Hashes the verifier with SHA-256 and encodes the 32-byte digest the same URL-safe way, again
     * 43 characters; this is the S256 form named in code_challenge_method.
     */
    private fun createCodeChallenge(codeVerifier: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(codeVerifier.toByteArray())
        return Base64.encodeToString(digest, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }

    /**
     * Opens OrderSummaryActivity after storing the chosen address on the current order. The cart
     * test runs first, so a source containing both cart and order_summary takes the cart branch
     * and gets no address_changed extra. A source matching neither still starts the activity
     * without touching the order.
     */
    fun startOrderSummary(context: Context, address: Address, source: String) {
        val intent = Intent(context, OrderSummaryActivity::class.java)
        if (source.contains("cart")) {
            AppConfig.getCurrentOrder().setShippingAddress(address)
        } else if (source.contains("order_summary")) {
            // Any exception while updating the order is printed and swallowed, so the activity
            // still starts with the address_changed flag.
            try {
                // With store-address mode on and a store-pickup order, the existing shipping
                // address is kept and only its phone number is replaced from the chosen address.
                if (AppConstants.SHOULD_USE_STORE_ADDRESS && AppConfig.getCurrentOrder()
                        .storePickup
                ) {
                    AppConfig.getCurrentOrder().getShippingAddress().setPhone(address.getPhone())
                } else {
                    AppConfig.getCurrentOrder().setShippingAddress(address)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            intent.putExtra("address_changed", true)
        }
        context.startActivity(intent)
    }

    /**
     * Shows a dialog and routes its button click to cartRedirectAction. mContext is cast to
     * Activity, so passing any other Context throws ClassCastException.
     */
    fun displayAlert(
        mContext: Context,
        titleMessage: String,
        bodyMessage: String,
        cartRedirectAction: () -> Unit
    ) {
        val alertDialogHelper = AlertDialogHelper()
        alertDialogHelper.show(
            mContext as Activity,
            titleMessage,
            bodyMessage
        )
        alertDialogHelper.setOnButtonClick { cartRedirectAction.invoke() }
    }


    /**
     * Runs the address fetch in CustomerAddressFetcher on an IO coroutine. The callbacks are
     * passed to it failure first, then success, the reverse of this method's parameter order.
     */
    fun fetchCustomerAddress(
        token: String,
        source: String,
        onNewAccountFetchAddressSuccess: (GraphQlResponse) -> Unit,
        onNewAccountFetchAddressFailure: (String) -> Unit
    ) {
        // The catch covers only creating and launching the coroutine. An exception thrown inside
        // fetch() happens on the IO scope and never reaches this block, so only launch failures
        // are logged here.
        try {
            // A new CoroutineScope is not tied to the ViewModel, so this work keeps running after
            // the ViewModel is cleared; the same holds for every launch below.
            CoroutineScope(Dispatchers.IO).launch {
                CustomerAddressFetcher(
                    token,
                    source,
                    onNewAccountFetchAddressFailure,
                    onNewAccountFetchAddressSuccess
                ).fetch()
            }
        } catch (ex: Exception) {
            DatadogLogs.logException(source, "fetchCustomerAddress", ex)
            ex.printStackTrace()
        }
    }

    /**
     * Fetches up to 250 of the customer's orders, newest first (reverse: true), from the
     * customer-account GraphQL endpoint. The token is put in the Authorization header exactly as
     * given, with nothing added.
     */
    fun fetchOrders(
        token: String,
        onGetOrderSuccess: (List<Order>) -> Unit,
        onGetOrdersFailure: (String, JSONObject) -> Unit
    ) {
        val client = OkHttpClient()
        val mediaType: MediaType = "application/json".toMediaType()

        val url: String =
            AppConstants.CUSTOMER_ACCOUNT_URL + "/" + AppConstants.SHOPIFY_STORE_ID + "/account/customer/api/2025-04/graphql"
        // The query is hand-escaped JSON: each \\n in the source becomes a literal \n inside the
        // JSON string, which the server decodes as a newline in the query text. A new field must
        // be escaped the same way, unlike the Gson-built bodies in the address methods.
        val body: RequestBody =
            "{\"query\":\"query {\\n    customer{\\n    orders(first: 250, reverse: true) {\\n      nodes {\\n        id\\n        name\\n        createdAt\\n        financialStatus\\n        statusPageUrl\\n        totalPrice {\\n          amount\\n          currencyCode\\n        }\\n      }\\n    }\\n    }\\n  }\\n  \",\"variables\":{}}".toRequestBody(
                mediaType
            )

        val request = Request.Builder().url(url).post(body)
            .addHeader("Content-Type", "application/json").addHeader("Authorization", token)
            .build()
        val logData = JSONObject().apply {
            put("token", token)
            put("url", url)
            put("body", body)
        }

        CoroutineScope(Dispatchers.IO).launch {
            OrdersFetcher(
                client,
                request,
                onGetOrdersFailure,
                logData,
                onGetOrderSuccess
            ).fetch()
        }
    }

    /**
     * Builds the PKCE authorization-code URL and returns it. When clientId or redirectUri is
     * empty, it logs an error event and returns an empty string instead. A new codeVerifier is
     * generated on every call, even on the failure path, so only the most recently returned URL
     * can be completed by getToken.
     */
    fun getNewCustomerAccountUrl(): String {
        val newCustomerAccountConfig = AppConfig.newCustomerAccountConfig
        if (newCustomerAccountConfig != null) {
            clientId = newCustomerAccountConfig.optString("clientId", "")
            redirectUri = newCustomerAccountConfig.optString("redirectUri", "")
        }
        codeVerifier =
            AppUtils.generateCodeVerifier()
        if (clientId.isNotEmpty() && redirectUri.isNotEmpty()) {
            val codeChallenge = createCodeChallenge(codeVerifier)
            val uriBuilder = Uri.Builder()
                .scheme("https")
                .authority("shopify.com")
                .path(AppConstants.SHOPIFY_STORE_ID + "/auth/oauth/authorize")
            // The scope asks for OpenID identity, email and customer GraphQL access, and
            // response_type code selects the authorization-code flow.
            uriBuilder.appendQueryParameter(
                "scope",
                "openid email https://api.customers.com/auth/customer.graphql"
            )
            uriBuilder.appendQueryParameter("client_id", clientId)
            uriBuilder.appendQueryParameter("response_type", "code")
            uriBuilder.appendQueryParameter("redirect_uri", redirectUri)
            uriBuilder.appendQueryParameter(
                "state",
                createState()
            )
            // Only the hash travels in the URL; the raw verifier stays in the field until getToken
            // sends it.
            uriBuilder.appendQueryParameter("code_challenge", codeChallenge)
            uriBuilder.appendQueryParameter("code_challenge_method", "S256")
            return uriBuilder.build().toString()
        } else {
            val logData = JSONObject().apply {
                put("client_id", clientId)
                put("redirect_uri", redirectUri)
                put("message", "please check the required values")
            }

            DatadogLogs.logEvent(
                CheckoutSource.LOGIN.value,
                "getNewCustomerAccountUrl",
                logData,
                LogLevel.ERROR,
                TrackerType.ERROR_TRACKER
            )
        }
        return ""
    }

    /**
     * Exchanges the stored refresh token for new tokens. This flow needs clientId and origin but
     * not redirectUri. The refresh token comes from the REFRESH TOKEN preference, falling back to
     * AppConstants.EMPTY_STRING, and is sent as read.
     */
    fun refreshToken(
        onRefreshTokenSuccess: (String) -> Unit,
        onRefreshTokenFailure: (String, JSONObject) -> Unit
    ) {
        val newCustomerAccountConfig = AppConfig.newCustomerAccountConfig
        if (newCustomerAccountConfig != null) {
            clientId = newCustomerAccountConfig.optString("clientId", "")
            origin = newCustomerAccountConfig.optString("origin", "")
        }
        val refreshToken = PreferenceManager
            .getOrDefault("REFRESH TOKEN", AppConstants.EMPTY_STRING).toString()
        val logData = JSONObject().apply {
            put("client_id", clientId)
            put("origin", origin)
            put("refreshToken", refreshToken)
        }
        try {
            val url: String =
                "https://shopify.com/" + AppConstants.SHOPIFY_STORE_ID + "/auth/oauth/token"

            // If either value is missing, the failure callback runs synchronously on the caller's
            // thread, with an error entry added to logData. Otherwise the request runs on an IO
            // coroutine and results come through RefreshTokenFetcher.
            if (clientId.isNotEmpty() && origin.isNotEmpty()) {
                // Only this client sets 30-second connect, write and read timeouts; the other
                // requests use a plain OkHttpClient with its 10-second defaults.
                val client: OkHttpClient =
                    OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS)
                        .build()
                val bodyBuilder: FormBody.Builder = FormBody.Builder()
                bodyBuilder.add("grant_type", "refresh_token")
                bodyBuilder.add("client_id", clientId)
                bodyBuilder.add("refresh_token", refreshToken)
                val body = bodyBuilder.build()
                // The body is form-encoded with grant_type refresh_token, and the configured
                // origin is sent as a header.
                val request = Request.Builder().url(url).post(body).addHeader(
                    "content-type",
                    "application/x-www-form-urlencoded"
                ).addHeader("origin", origin).build()
                CoroutineScope(Dispatchers.IO).launch {
                    RefreshTokenFetcher(
                        client,
                        request,
                        logData,
                        onRefreshTokenFailure,
                        onRefreshTokenSuccess,
                        this@NewCustomerAccountViewModel
                    ).fetch()
                }
            } else {
                logData.put("error", "required value is missing")
                onRefreshTokenFailure.invoke("something went wrong", logData)
            }
        } catch (e: Exception) {
            // Failures while building the client or request reach the same failure callback, with
            // the exception message added to logData.
            logData.put("exceptionMessage", e.message)
            onRefreshTokenFailure.invoke(e.message.toString(), logData)
            e.printStackTrace()
        }
    }

    /**
     * Completes sign-in by exchanging the authorization code for tokens through repository.login
     * with grant type authorization_code. It depends on the codeVerifier from the last
     * getNewCustomerAccountUrl call on this instance; without it the required-values check fails.
     */
    fun getToken(
        code: String,
        onNewCustomerTokenSuccess: (String) -> Unit,
        onNewCustomerTokenFailure: (String) -> Unit
    ) {
        val newCustomerAccountConfig = AppConfig.newCustomerAccountConfig
        if (newCustomerAccountConfig != null) {
            clientId = newCustomerAccountConfig.optString("clientId", "")
            redirectUri = newCustomerAccountConfig.optString("redirectUri", "")
            origin = newCustomerAccountConfig.optString("origin", "")
        }
        val url: String = "$baseUrl/auth/oauth/token"
        val logData = JSONObject().apply {
            put("client_id", clientId)
            put("redirectUri", redirectUri)
            put("origin", origin)
        }
        try {
            CoroutineScope(Dispatchers.IO).launch {
                // The required-values check runs inside the coroutine, so on this path the failure
                // callback is invoked on an IO thread. Callers must switch to the main thread
                // before touching views.
                if (clientId.isNotEmpty() && redirectUri.isNotEmpty() && codeVerifier.isNotEmpty() && origin.isNotEmpty()) {
                    // execute takes the error handler first and the response handler second;
                    // TokenResponseHandler also receives this ViewModel along with the success
                    // callback.
                    repository.login(
                        url,
                        clientId,
                        code,
                        codeVerifier,
                        "authorization_code",
                        redirectUri,
                        origin
                    )
                        .execute(
                            TokenErrorHandler(onNewCustomerTokenFailure),
                            TokenResponseHandler(
                                this@NewCustomerAccountViewModel,
                                onNewCustomerTokenSuccess
                            )
                        )
                } else {
                    DatadogLogs.logEvent(
                        CheckoutSource.LOGIN.value,
                        "getToken",
                        logData,
                        LogLevel.ERROR,
                        TrackerType.ERROR_TRACKER
                    )
                    onNewCustomerTokenFailure.invoke("please check the required values")
                }
            }
        } catch (e: Exception) {
            // As in fetchCustomerAddress, this catch sees only launch failures; it logs them but
            // does not call onNewCustomerTokenFailure.
            logData.put("exceptionMessage", e.message)
            DatadogLogs.logEvent(
                CheckoutSource.LOGIN.value,
                "getToken",
                logData,
                LogLevel.ERROR,
                TrackerType.ERROR_TRACKER
            )
            e.printStackTrace()
        }
    }

    /**
     * Creates a customer address through the customerAddressCreate GraphQL mutation. Gson
     * serializes the query and variable maps, so quotes or newlines in user input are escaped in
     * the JSON body. defaultAddress is sent as a JSON boolean rather than a string.
     */
    fun addCustomerAddress(
        source: String,
        activity: Activity,
        token: String,
        address1: String,
        address2: String,
        city: String,
        company: String,
        firstName: String,
        lastName: String,
        phoneNumber: String,
        territoryCode: String,
        zip: String,
        zoneCode: String,
        defaultAddress: Boolean,
        onAddAddressSuccess: () -> Unit,
        onAddAddressFailure: (String, JSONObject) -> Unit
    ) {
        val client = OkHttpClient()
        val mediaType = "application/json".toMediaType()
        // Keys must match the CustomerAddressInput field names exactly, because the map is sent
        // unchanged as the address variable; all ten entries are sent, empty strings included.
        val addressData = mapOf(
            "address1" to address1,
            "address2" to address2,
            "city" to city,
            "company" to company,
            "firstName" to firstName,
            "lastName" to lastName,
            "phoneNumber" to phoneNumber,
            "territoryCode" to territoryCode,
            "zip" to zip,
            "zoneCode" to zoneCode
        )
        val variables = mapOf(
            "address" to addressData,
            "defaultAddress" to defaultAddress
        )
        val url: String =
            AppConstants.CUSTOMER_ACCOUNT_URL + "/" + AppConstants.SHOPIFY_STORE_ID + "/account/customer/api/2025-04/graphql"
        val gson = Gson()
        // \$ escapes Kotlin string templates, so the query keeps the literal $address and
        // $defaultAddress names that bind to the variables map.
        val body: String = gson.toJson(
            mapOf(
                "query" to "mutation customerAddressCreate(\$address: CustomerAddressInput!, \$defaultAddress: Boolean) { " +
                        "customerAddressCreate(address: \$address, defaultAddress: \$defaultAddress) { " +
                        "customerAddress { address1, address2, firstName, lastName, phoneNumber, city, zip, zoneCode, province, country, id } " +
                        "userErrors { field message } } }",
                "variables" to variables
            )
        )
        val request: Request =
            Request.Builder().url(url).post(body.toRequestBody(mediaType))
                .addHeader("Content-Type", "application/json").addHeader("Authorization", token)
                .build()

        val logData = JSONObject().apply {
            put("url", url)
            put("body", body)
        }

        CoroutineScope(Dispatchers.IO).launch {
            sendAddressCreate(
                client,
                request,
                onAddAddressFailure,
                logData,
                onAddAddressSuccess,
                this@NewCustomerAccountViewModel,
                activity,
                source
            )
        }
    }

    /**
     * Loads the signed-in customer through loadCurrentCustomer on an IO coroutine, passing a fresh
     * empty logData and this ViewModel; the success callback carries no value.
     */
    fun fetchCustomer(
        token: String,
        onNewFetchCustomerSuccess: () -> Unit,
        onNewFetchCustomerFailure: (String, JSONObject) -> Unit
    ) {
        val logData = JSONObject()

        CoroutineScope(Dispatchers.IO).launch {
            loadCurrentCustomer(
                token,
                logData,
                this@NewCustomerAccountViewModel,
                onNewFetchCustomerSuccess,
                onNewFetchCustomerFailure
            )
        }
    }

    /**
     * Ends the session using the ID token rather than an access token, handing it to
     * endCustomerSession on an IO coroutine.
     */
    fun logout(
        idToken: String,
        onNewAccountLogoutSuccess: () -> Unit,
        onNewAccountLogoutFailure: (String) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            endCustomerSession(
                idToken,
                this@NewCustomerAccountViewModel,
                onNewAccountLogoutSuccess,
                onNewAccountLogoutFailure
            )
        }
    }

    /**
     * Builds the same request shape as addCustomerAddress but calls customerAddressUpdate. That
     * mutation requires addressId (ID!) and declares address as optional, yet this method always
     * sends the full ten-field map.
     */
    fun updateCustomerAddress(
        source: String,
        activity: Activity,
        token: String,
        address1: String,
        address2: String,
        city: String,
        company: String,
        firstName: String,
        lastName: String,
        phoneNumber: String,
        territoryCode: String,
        zip: String,
        zoneCode: String,
        defaultAddress: Boolean,
        addressId: String,
        onAddAddressSuccess: () -> Unit,
        onAddAddressFailure: (String, JSONObject) -> Unit
    ) {
        val client = OkHttpClient()
        val mediaType = "application/json".toMediaType()

        val data = mapOf(
            "address1" to address1,
            "address2" to address2,
            "city" to city,
            "company" to company,
            "firstName" to firstName,
            "lastName" to lastName,
            "phoneNumber" to phoneNumber,
            "territoryCode" to territoryCode,
            "zip" to zip,
            "zoneCode" to zoneCode
        )

        val variables = mapOf(
            "addressId" to addressId,
            "address" to data,
            "defaultAddress" to defaultAddress
        )

        val url: String =
            AppConstants.CUSTOMER_ACCOUNT_URL + "/" + AppConstants.SHOPIFY_STORE_ID + "/account/customer/api/2025-04/graphql"
        val gson = Gson()
        val body: String = gson.toJson(
            mapOf(
                "query" to "mutation customerAddressUpdate(\$addressId: ID!, \$address: CustomerAddressInput, \$defaultAddress: Boolean) { " +
                        "customerAddressUpdate(addressId: \$addressId, address: \$address, defaultAddress: \$defaultAddress) { " +
                        "customerAddress { address1 address2 firstName lastName phoneNumber zip zoneCode province city country id } " +
                        "userErrors { field message } } }",
                "variables" to variables
            )

        )

        val request = Request.Builder().url(url)
            .post(body.toRequestBody(mediaType))
            .addHeader("Content-Type", "application/json").addHeader("Authorization", token)
            .build()
        val logData = JSONObject().apply {
            put("url", url)
            put("body", body)
            put("addressId", addressId)
            put("addressData", data)
        }

        // The argument order differs from sendAddressCreate: logData comes before the failure
        // callback, and addressId is passed as an extra argument.
        CoroutineScope(Dispatchers.IO).launch {
            sendAddressUpdate(
                client,
                request,
                logData,
                onAddAddressFailure,
                addressId,
                onAddAddressSuccess,
                this@NewCustomerAccountViewModel,
                activity,
                source
            )
        }
    }
}
