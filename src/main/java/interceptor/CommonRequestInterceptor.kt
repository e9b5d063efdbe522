/*
 * OkHttp application interceptor that stamps each outgoing request with a request id header.
 */
package interceptor

import java.util.UUID
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Added to every backend client. Each request gets an x-request-id (a random UUID) unless it
 * already has one, so a call can be matched with the backend's logs and the app's metrics. A
 * retry of the same request (same Request object) keeps its id.
 */
class CommonRequestInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // A request that already carries the header goes through untouched, so the caller's id
        // wins.
        if (request.header(REQUEST_ID_HEADER) != null) return chain.proceed(request)
        // newBuilder copies the request, leaving the original unchanged. A request that reaches
        // here without the header gets a new UUID on each pass.
        return chain.proceed(
            request.newBuilder()
                .header(REQUEST_ID_HEADER, UUID.randomUUID().toString())
                .build()
        )
    }

    companion object {
        /**
         * Public so other code can read the same header name.
         */
        const val REQUEST_ID_HEADER = "x-request-id"
    }
}
