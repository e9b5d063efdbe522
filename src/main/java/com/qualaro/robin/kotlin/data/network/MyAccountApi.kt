/*
 * Account screen calls: past orders by customer id and market, where a null market is dropped from
 * the query, and the customer's QR code found by e-mail.
 */
package com.qualaro.robin.kotlin.data.network

import com.qualaro.robin.kotlin.data.model.response.QrCodeResponse
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query

interface MyAccountApi {
    /** The customer's past orders: {"orders": [...]} (see ProductParser.parseOrders). */
    @GET("/api/v3/get_orders")
    fun getOrdersAsync(
        @Query("appid") appId: String,
        @Query("customer_id") customerId: String,
        @Query("market") market: String?
    ): Deferred<ResponseBody>

    /** The QR code of the customer with this e-mail, in the store of the X-APP-ID header. */
    @GET("/api/v1/qr_code")
    fun getQrCodeAsync(@Query("email") email: String): Deferred<QrCodeResponse>
}
