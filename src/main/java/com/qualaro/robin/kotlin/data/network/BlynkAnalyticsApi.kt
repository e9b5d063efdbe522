/*
 * Posts live video analytics events, one call per event type, each with its own request body;
 * every answer comes back as a raw body.
 */
package com.qualaro.robin.kotlin.data.network

import app.analytics.AnalyticsCheckoutClickedRequest
import app.analytics.AnalyticsMakePaymentRequest
import app.analytics.AnalyticsRemoveCartRequest
import app.analytics.AnalyticsRequest
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

/** The live video analytics posts, each to the full URL the caller gives. */
interface BlynkAnalyticsApi {
    @POST
    fun blynkAnalyticsAsync(@Url url: String, @Body body: AnalyticsRequest): Deferred<ResponseBody>

    @POST
    fun blynkAnalyticsCheckoutAsync(@Url url: String, @Body body: AnalyticsCheckoutClickedRequest): Deferred<ResponseBody>

    @POST
    fun blynkAnalyticsMakePaymentAsync(@Url url: String, @Body body: AnalyticsMakePaymentRequest): Deferred<ResponseBody>

    @POST
    fun blynkAnalyticsRemoveFromCartAsync(@Url url: String, @Body body: AnalyticsRemoveCartRequest): Deferred<ResponseBody>
}
