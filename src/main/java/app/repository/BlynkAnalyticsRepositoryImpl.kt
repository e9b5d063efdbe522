/*
 * Implements the analytics repository by giving each of the four calls its own CoroutineTask,
 * built with the IO and Main dispatchers. Each task's produceResult forwards the URL and request
 * unchanged to the matching BlynkAnalyticsApi method and awaits its Deferred. The class holds no
 * state besides the two constructor references, so the calls do not depend on one another.
 */
package app.repository

import android.content.Context
import com.qualaro.robin.kotlin.data.network.BlynkAnalyticsApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import app.analytics.AnalyticsCheckoutClickedRequest
import app.analytics.AnalyticsMakePaymentRequest
import app.analytics.AnalyticsRemoveCartRequest
import app.analytics.AnalyticsRequest
import kotlinx.coroutines.Dispatchers
import okhttp3.ResponseBody

class BlynkAnalyticsRepositoryImpl(
    private var context: Context,
    private var blynkAnalyticsApi: BlynkAnalyticsApi
) : BlynkAnalyticsRepository {


    /**
     * Builds a new task on every call, and the request reaches blynkAnalyticsMakePaymentAsync only
     * when that task runs produceResult.
     */
    override fun makePayment(
        url: String,
        blynkAnalyticsMakePayment: AnalyticsMakePaymentRequest
    ): CoroutineTask<ResponseBody> {
        return object : CoroutineTask<ResponseBody>(
            Dispatchers.IO,
            Dispatchers.Main
        ) {
            /**
             * await suspends until the response arrives. Any exception thrown by the Deferred
             * propagates out of produceResult.
             */
            override suspend fun produceResult(): ResponseBody =
                blynkAnalyticsApi.blynkAnalyticsMakePaymentAsync(
                    url,
                    blynkAnalyticsMakePayment
                ).await()
        }
    }

    /**
     * Has the same shape as makePayment but is routed to blynkAnalyticsRemoveFromCartAsync.
     */
    override fun removeFromCart(
        url: String,
        blynkAnalyticsRemoveCartRequest: AnalyticsRemoveCartRequest
    ): CoroutineTask<ResponseBody> {
        return object : CoroutineTask<ResponseBody>(
            Dispatchers.IO,
            Dispatchers.Main
        ) {
            override suspend fun produceResult(): ResponseBody =
                blynkAnalyticsApi.blynkAnalyticsRemoveFromCartAsync(
                    url,
                    blynkAnalyticsRemoveCartRequest
                ).await()
        }
    }

    /**
     * Routed to blynkAnalyticsCheckoutAsync with the caller's URL and request.
     */
    override fun checkoutClicked(
        url: String,
        blynkAnalyticsCheckoutClicked: AnalyticsCheckoutClickedRequest
    ): CoroutineTask<ResponseBody> {
        return object : CoroutineTask<ResponseBody>(
            Dispatchers.IO,
            Dispatchers.Main
        ) {
            override suspend fun produceResult(): ResponseBody =
                blynkAnalyticsApi.blynkAnalyticsCheckoutAsync(
                    url,
                    blynkAnalyticsCheckoutClicked
                ).await()
        }
    }

    /**
     * Generic event path, routed to blynkAnalyticsAsync rather than to one of the event-specific
     * endpoints.
     */
    override fun sendAnalytics(
        url: String,
        blynkAnalyticsRequest: AnalyticsRequest
    ): CoroutineTask<ResponseBody> {
        return object : CoroutineTask<ResponseBody>(
            Dispatchers.IO,
            Dispatchers.Main
        ) {
            override suspend fun produceResult(): ResponseBody =
                blynkAnalyticsApi.blynkAnalyticsAsync(
                    url,
                    blynkAnalyticsRequest
                ).await()
        }
    }


}
