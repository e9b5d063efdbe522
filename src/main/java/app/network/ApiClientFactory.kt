/*
 * Builds the app's HTTP stack: two OkHttp clients, each made once on first use and then kept, and
 * Retrofit instances built fresh on every property read. Both clients share one in-memory cookie
 * store keyed by host, one disk cache and CacheInterceptor, which rewrites Cache-Control for
 * responses that isCacheableUri accepts. The main client adds auth and device headers, then
 * retries once with a refreshed Authorization header when a response is rejected. The no-logging
 * client adds only device headers. A request passes through the application interceptors in the
 * order they were added, then the cache, then the network interceptor.
 */
package app.network

import android.net.Uri
import auth.AuthRejectionCheck.isAuthRejected
import com.chuckerteam.chucker.api.ChuckerCollector
import com.chuckerteam.chucker.api.ChuckerInterceptor
import com.chuckerteam.chucker.api.RetentionManager
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.manager.PreferenceManager
import com.qualaro.robin.kotlin.utility.AppInitAuthManager
import com.qualaro.robin.kotlin.utility.AppUtils
import com.qualaro.robin.kotlin.utility.UtilityConstants
import com.qualaro.utils.ColorUtils
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import interceptor.CommonRequestInterceptor
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.Dispatcher
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import provider.ContextProvider
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClientFactory {

    private var responseCacheDir = File(MyApplicationKt.getApplicationInstance().cacheDir, "responses")
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, which is the size limit sharedHttpCache is given.
     */
    private var cacheSize = 10 * 1024 * 1024
    private var httpCache = Cache(responseCacheDir, cacheSize.toLong())
    private val cookieJar: CookieJar = object : CookieJar {
        // Cookies live only in memory and are keyed by host name alone, so every path and port of
        // a host shares one list and the list is lost when the process ends.
        private val cookieStore = ConcurrentHashMap<String, List<Cookie>>()

        override fun loadForRequest(url: HttpUrl): List<Cookie> {
            val cookies: List<Cookie>? = cookieStore[url.host]
            // A host with nothing stored gets an empty list rather than null.
            return cookies ?: ArrayList()
        }

        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            // Each save replaces the host's whole list. If cookie A is stored and a later response
            // sets only B, later requests to that host send only B.
            cookieStore[url.host] = cookies
        }
    }

    /** The one response cache of both clients, in the app's cache folder. */
    private val sharedHttpCache by lazy { Cache(File(ContextProvider.getContext()?.cacheDir, "http-cache"), cacheSize.toLong()) }
    /**
     * The first read of retrofit or otpRetrofit builds this client, and later reads reuse it
     * together with its connections and dispatcher.
     */
    private val okHttpClient by lazy { buildOkHttpClient() }
    private val noLoggingClient by lazy { buildNoLoggingClient() }

    /**
     * Builds the client, with its own Dispatcher; it is called once, for okHttpClient.
     */
    private fun buildOkHttpClient(): OkHttpClient {
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BODY
        val builder = OkHttpClient.Builder()
        val dispatcher = Dispatcher()
        // If any step throws, the catch prints it and the builder is still built with whatever was
        // set before the failure.
        try {
            // HeaderInterceptor runs first, so AuthRetryInterceptor sees the finished request. Any
            // retry it issues goes on to CommonRequestInterceptor and the later stages without
            // passing through HeaderInterceptor again.
            val client = builder
                .dispatcher(dispatcher)
                .cookieJar(cookieJar)
                .addInterceptor(HeaderInterceptor())
                .addInterceptor(AuthRetryInterceptor())
                .addInterceptor(CommonRequestInterceptor())
                .cache(sharedHttpCache)
                .addNetworkInterceptor(CacheInterceptor())
            // OkHttp builder methods return the builder itself, so these 30-second limits apply to
            // builder. callTimeout bounds the whole call, auth retry included.
            client
                .callTimeout(30000, TimeUnit.MILLISECONDS)
                .connectTimeout(30000, TimeUnit.MILLISECONDS)
                .readTimeout(30000, TimeUnit.MILLISECONDS)
                .writeTimeout(30000, TimeUnit.MILLISECONDS)
            // Chucker is added after CommonRequestInterceptor, so it records requests as they
            // leave the app interceptors. The `== true` check also skips it when the stored value
            // is null.
            if (AppConfig.developerModeEnabled && PreferenceManager.getOrDefault("CHUCKER ENABLED", false) == true) {
                builder.addInterceptor(buildChuckerInterceptor())
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
        return builder.build()
    }

    /**
     * The collector keeps records for one hour. Stored bodies are cut at 250,000 bytes, and the
     * values of the Auth-Token and Bearer headers are redacted. alwaysReadResponseBody captures
     * bodies even when the caller never reads them.
     */
    private fun buildChuckerInterceptor(): ChuckerInterceptor {
        // Create the Collector
        val chuckerCollector = ChuckerCollector(MyApplicationKt.getAppContext(), true, RetentionManager.Period.ONE_HOUR)

        // Create the OkHttp Interceptor
        return ChuckerInterceptor.Builder(MyApplicationKt.getAppContext())
            .collector(chuckerCollector)
            .maxContentLength(250_000)
            .redactHeaders("Auth-Token", "Bearer")
            .alwaysReadResponseBody(true)
            .build()
    }

    /**
     * This client has no HeaderInterceptor or AuthRetryInterceptor, so it sends no Authorization
     * or Content-Type header from here and never retries a rejected response. It uses OkHttp's
     * default dispatcher.
     */
    private fun buildNoLoggingClient(): OkHttpClient {
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.NONE
        val builder = OkHttpClient.Builder()
            .cookieJar(cookieJar)
            .addInterceptor(DeviceHeaderInterceptor())
            .addInterceptor(CommonRequestInterceptor())
            .cache(sharedHttpCache)
            .addNetworkInterceptor(CacheInterceptor())
        builder
            .callTimeout(30000, TimeUnit.MILLISECONDS)
            .connectTimeout(30000, TimeUnit.MILLISECONDS)
            .readTimeout(30000, TimeUnit.MILLISECONDS)
            .writeTimeout(30000, TimeUnit.MILLISECONDS)
        return builder.build()
    }

    /**
     * Each call makes a new builder that reads AppConstants.BASE_API_URL at that moment.
     * Retrofit's baseUrl throws if the URL does not end in '/'.
     */
    private fun apiRetrofitBuilder(): Retrofit.Builder {
        return Retrofit.Builder()
            .baseUrl(AppConstants.BASE_API_URL)
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .addConverterFactory(GsonConverterFactory.create())
    }

    private fun otpRetrofitBuilder(): Retrofit.Builder {
        return Retrofit.Builder()
            .baseUrl(AppConstants.OTP_LOGIN_BASE_API_URL)
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .addConverterFactory(GsonConverterFactory.create())
    }

    /**
     * A URL with no path segments is cacheable. The result is false if any segment is in
     * preventCachingList, or if AppConfig.isQualaroScriptsActive and the segment contains "product".
     */
    fun isCacheableUri(url: Uri): Boolean {
        val pathSegments = url.pathSegments
        // Example: with "cart" in the list, /v1/cart/items fails at its second segment. With the
        // scripts flag on, /v1/products fails because "products" contains "product". A list entry
        // must match a whole segment, while "product" can match anywhere inside one.
        for (pathSegment in pathSegments) {
            if (UtilityConstants.CachingConfig.getCacheArrayList().contains(pathSegment)) {
                return false
            }
            if (pathSegment.contains("product") && AppConfig.isQualaroScriptsActive) {
                return false
            }
        }
        return true
    }

    /**
     * Each read of these properties builds a new Retrofit (with the base URL of the moment) on
     * one OkHttpClient, built on first use and then shared by all reads.
     */
    val otpRetrofit: Retrofit
        get() = otpRetrofitBuilder()
            .client(okHttpClient).build()
    val retrofitNoLogging: Retrofit
        get() = apiRetrofitBuilder()
            .client(noLoggingClient).build()

    val retrofit: Retrofit
        get() = apiRetrofitBuilder()
            .client(okHttpClient).build()

    /**
     * As a network interceptor it runs only for responses that come from the network. It changes
     * their headers before OkHttp's cache decides whether to store them.
     */
    class CacheInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalResponse: Response = chain.proceed(chain.request())
            // This is built before the enabled check. maxAge throws IllegalArgumentException for a
            // negative value, so that happens even when caching is off. Example: 300 gives
            // "max-age=300", letting the cache reuse the copy for up to five minutes.
            var cacheControl: CacheControl =
                CacheControl.Builder().maxAge(
                    AppConfig.newAddonObject.getClientCaching().android.getCacheInSeconds(),
                    TimeUnit.SECONDS).build()
            // The URL is reparsed as an Android Uri so that isCacheableUri can read its decoded
            // path segments.
            if (AppConfig.newAddonObject.getClientCaching().android.getEnabled() && isCacheableUri(
                    Uri.parse(chain.request().url.toString()))){
                // header() replaces any Cache-Control sent by the server, such as no-store, with
                // the app's max-age.
                return originalResponse.newBuilder().header("Cache-Control", cacheControl.toString()).build()
            }
            return originalResponse.newBuilder().build()
        }
    }

    class HeaderInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val requestBuilder = chain.request().newBuilder()
            val requestUrl = chain.request().url.toString()
            val method = chain.request().method

            // First, check if app-init resolved an authorization header
            var authorization = AppInitAuthManager.resolveAuthorizationHeader(requestUrl, method);

            // If app-init didn't resolve, fall back to existing authorization logic
            if (authorization.isEmpty()) {
                // Only an empty result from app-init falls back here; a value made only of
                // whitespace is kept.
                authorization = ColorUtils.getAuthorizationHeader(requestUrl, method)
            }
            // addHeader appends, so headers already on the request are kept alongside these rather
            // than replaced; Content-Type alone is set with header(), so it is sent once.
            requestBuilder.header("Content-Type", "application/json")
            requestBuilder.addHeader("Authorization", authorization)
                .addHeader("user-agent", "Android")
                .addHeader("X-OS-PLATFORM", "ANDROID")
                .addHeader("X-APP-VERSION", AppUtils.buildClientInfo().getAppVersion())
                .addHeader("X-BUILD-VERSION", AppUtils.buildClientInfo().getBuildVersion())
                .addHeader("X-OS-VERSION", AppUtils.buildClientInfo().getOsVersion())
                .addHeader("X-DEVICE-HASH", AppUtils.buildClientInfo().getDeviceHash())
                .addHeader("X-PREVIEW-APP", AppUtils.buildClientInfo().getPreviewApp())
                .addHeader("X-SHOPIFY-CUSTOMER-ID", AppUtils.buildClientInfo().getShopifyCustomerId())
                .addHeader("X-APP-SESSION-ID", AppUtils.buildClientInfo().getSessionId())
                .addHeader("X-APP-ID", AppUtils.buildClientInfo().getAppId())
                .addHeader("X-SHOPIFY-CUSTOMER-TOKEN", AppUtils.buildClientInfo().getCustomerToken())
            return chain.proceed(requestBuilder.build())
        }
    }

    /**
     * It retries at most once per call, because the retry proceeds down the chain and never passes
     * back through this interceptor.
     */
    class AuthRetryInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val response = chain.proceed(request)

            // Avoid infinite loops.
            if (request.header("X-App-Init-Auth-Retry") == "1") return response

            val url = request.url.toString()
            // isAuthRejected decides from the status code and the URL. Any response it does not
            // reject, success included, is returned unchanged.
            if (!isAuthRejected(response.code, url)) return response

            // The refresh blocks the OkHttp thread, and its time counts toward the 30-second call
            // timeout.
            val refreshedAuthorization = AppInitAuthManager.refreshAndGetAuthorizationHeader(
                fullUrl = url,
                httpMethod = request.method
            )
            // If the refreshed header is blank, the original rejected response is returned.
            if (refreshedAuthorization.isBlank()) return response

            // The rejected response's body is closed to free its connection before the same chain
            // proceeds again.
            response.close()

            // header() overwrites the old Authorization value instead of adding a second one.
            val retryRequest = request.newBuilder()
                .header("Authorization", refreshedAuthorization)
                .header("X-App-Init-Auth-Retry", "1")
                .build()

            // The retry's response is returned as it is, even if it is rejected again.
            return chain.proceed(retryRequest)
        }
    }

    /**
     * These are the same device headers as in HeaderInterceptor, without Authorization or
     * Content-Type.
     */
    class DeviceHeaderInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            return chain.proceed(chain.request().newBuilder()
                .addHeader("user-agent", "Android")
                .addHeader("X-OS-PLATFORM", "ANDROID")
                .addHeader("X-APP-VERSION", AppUtils.buildClientInfo().getAppVersion())
                .addHeader("X-BUILD-VERSION", AppUtils.buildClientInfo().getBuildVersion())
                .addHeader("X-OS-VERSION", AppUtils.buildClientInfo().getOsVersion())
                .addHeader("X-DEVICE-HASH", AppUtils.buildClientInfo().getDeviceHash())
                .addHeader("X-PREVIEW-APP", AppUtils.buildClientInfo().getPreviewApp())
                .addHeader("X-SHOPIFY-CUSTOMER-ID", AppUtils.buildClientInfo().getShopifyCustomerId())
                .addHeader("X-APP-SESSION-ID", AppUtils.buildClientInfo().getSessionId())
                .addHeader("X-APP-ID", AppUtils.buildClientInfo().getAppId())
                .addHeader("X-SHOPIFY-CUSTOMER-TOKEN", AppUtils.buildClientInfo().getCustomerToken())
                .build())
        }
    }
}
