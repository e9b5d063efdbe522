/*
 * Orders screen calls: a past order's products for reordering and the customer's orders; both
 * share their paths and queries with ReOrderApi and MyAccountApi.
 */
package com.qualaro.robin.kotlin.data.network

import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query

interface MyOrdersApi {
    /** The products of a past order, as a body for the availability check: {"products": [...]}. */
    @GET("/api/v1/reorder")
    fun getReOrderListAsync(
        @Query("appid") appId: String,
        @Query("order_id") orderId: String,
        @Query("market") market: String?
    ): Deferred<ResponseBody>

    /**
     * A null market is left out of the URL.
     */
    @GET("/api/v3/get_orders")
    fun getOrdersAsync(
        @Query("appid") appId: String,
        @Query("customer_id") customerId: String,
        @Query("market") market: String?
    ): Deferred<ResponseBody>
}
