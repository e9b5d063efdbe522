/*
 * Reorders a past order: getReOrderListAsync fetches its products, which a caller then posts to a
 * URL of its choosing, the raw RequestBody passing them on unparsed.
 */
package com.qualaro.robin.kotlin.data.network

import kotlinx.coroutines.Deferred
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface ReOrderApi {
    /** The products of a past order, as a body for the availability check: {"products": [...]}. */
    @GET("/api/v1/reorder")
    fun getReOrderListAsync(
        @Query("appid") appId: String,
        @Query("order_id") orderId: String,
        @Query("market") market: String?
    ): Deferred<ResponseBody>

    /** Posts the products to [url], such as the checkout availability check. */
    @POST
    fun getAvailableProductAsync(@Url url: String, @Body body: RequestBody): Deferred<ResponseBody>
}
