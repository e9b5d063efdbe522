/*
 * OkHttp interceptor that only watches the Storefront calls. It passes each request on unchanged
 * and, when enabled, logs network failures and non-2xx responses under the screen name
 * "GraphClient".
 */
package network

import com.qualaro.robin.kotlin.utility.DatadogLogs
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor of the Shopify Storefront client. With reportErrors, a request that fails (no
 * response, or an HTTP error status) is reported to the Shopify SDK error log; the request and
 * its response or exception reach the caller unchanged either way.
 */
class RequestInterceptor(private val reportErrors: Boolean) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // The URL path, such as "/graphql", names the API in the error log.
        val apiName = request.url.encodedPath
        val response = try {
            chain.proceed(request)
        } catch (e: IOException) {
            if (reportErrors) report(apiName, e)
            // Rethrown unchanged, so OkHttp and the caller handle the failure as if no interceptor
            // were there.
            throw e
        }
        // isSuccessful means a code from 200 to 299. Any other code reaching here is logged.
        if (reportErrors && !response.isSuccessful) {
            // trim drops the trailing space when the message is empty: code 500 with "" gives
            // "HTTP 500".
            report(apiName, IOException("HTTP ${response.code} ${response.message}".trim()))
        }
        return response
    }

    private fun report(apiName: String, error: Throwable) {
        // A failure inside the logger is printed and swallowed, so reporting never changes the
        // response.
        try {
            DatadogLogs.logShopifyError(SCREEN_NAME, apiName, error)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private const val SCREEN_NAME = "GraphClient"
    }
}
