/*
 * Defines four analytics-reporting calls, each posting a typed request to a URL the caller
 * supplies and yielding the raw response body. A factory checks for a Context and an API object
 * before it builds the implementation.
 */
package app.repository

import android.content.Context
import com.qualaro.robin.kotlin.data.network.BlynkAnalyticsApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import app.analytics.AnalyticsCheckoutClickedRequest
import app.analytics.AnalyticsMakePaymentRequest
import app.analytics.AnalyticsRemoveCartRequest
import app.analytics.AnalyticsRequest
import app.factory.ServiceFactory
import okhttp3.ResponseBody

interface BlynkAnalyticsRepository {

    fun makePayment(url: String, blynkAnalyticsMakePayment: AnalyticsMakePaymentRequest): CoroutineTask<ResponseBody>

    fun removeFromCart(url: String, blynkAnalyticsRemoveCartRequest: AnalyticsRemoveCartRequest): CoroutineTask<ResponseBody>

    fun checkoutClicked(url: String, blynkAnalyticsCheckoutClicked: AnalyticsCheckoutClickedRequest): CoroutineTask<ResponseBody>

    fun sendAnalytics(url: String, blynkAnalyticsRequest: AnalyticsRequest): CoroutineTask<ResponseBody>

    companion object Factory : ServiceFactory<BlynkAnalyticsRepository>(){

        override fun create(vararg args: Any?): BlynkAnalyticsRepository {
            try {
                // Arguments are checked in order, so a non-Context at index 0 fails before index 1
                // is looked at. An empty array fails on the first read.
                val context = args[0]
                if (context !is Context) throw IllegalArgumentException("args[0] must be a Context")
                val blynkAnalyticsApi = args[1]
                if (blynkAnalyticsApi !is BlynkAnalyticsApi) throw IllegalArgumentException("args[1] must be a BlynkAnalyticsRepository")
                return BlynkAnalyticsRepositoryImpl(context, blynkAnalyticsApi)
            } catch (e: Exception) {
                // Only the message survives the rewrap, so the original exception type and stack
                // are not attached as a cause.
                throw RuntimeException(e.message.toString())
            }
        }

    }

}
