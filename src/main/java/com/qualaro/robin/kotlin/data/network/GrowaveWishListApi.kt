/*
 * Retrofit calls that post a ProductListRequest to add wishlist products or remove them, returning
 * the raw body as a Deferred.
 */
package com.qualaro.robin.kotlin.data.network

import app.payload.ProductListRequest
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST

interface GrowaveWishListApi {
    /**
     * Uses the same request type as the remove call, so one payload can be sent to either path.
     */
    @POST("/api/v4/wishlist/addproducts")
    fun growavewishlistaddproduct(@Body growavewishlistRequest: ProductListRequest): Deferred<ResponseBody>

    /** Removes the request's products from the customer's wishlist. */
    @POST("/api/v4/wishlist/removeproducts")
    fun growavewishlistremoveproduct(@Body growavewishlistRequest: ProductListRequest): Deferred<ResponseBody>
}
