/*
 * Retrofit calls for a payment init and a checkout request, each returning a Deferred that callers
 * await for the parsed response. The payment call takes its full URL and an appid query per call,
 * while the checkout call posts to a fixed path.
 */
package com.qualaro.robin.kotlin.data.network

import app.payload.ShopFloCheckoutRequest
import app.payload.RazorpayRequestBody
import com.qualaro.robin.kotlin.data.model.response.CartResponse
import com.qualaro.robin.kotlin.data.model.response.RazorpayResponse
import kotlinx.coroutines.Deferred
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface CartAndPdpApiCall {
    @POST
    fun initRazorpayAsync(
        @Url url: String,
        @Query("appid") appId: String,
        @Body razorpayRequestBody: RazorpayRequestBody
    ): Deferred<RazorpayResponse>

    @POST("/api/shop-flo-checkoutv2")
    fun postShopFlowOCCAsync(@Body shopFloOCCRequestBody: ShopFloCheckoutRequest): Deferred<CartResponse>


}
