/*
 * Backend calls for the cart: the Route product, delivery slots and custom delivery methods, and
 * stacked discount validation, all keyed by the appid query.
 */
package com.qualaro.robin.kotlin.data.network

import app.coupon.StackDiscountRequest
import app.delivery.PrivateDeliveryResponse
import app.payload.RouteProductRequest
import discount.DiscountResponse
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The cart's delivery (methods, their prices and slots), its Route shipping protection and its stacked discounts. */
interface CartApi {
    /**
     * A null market is left out of the query; the caller parses the raw body.
     */
    @POST("/api/v1/route/product")
    fun getRouteProductAsync(
        @Query("appid") appId: String, @Body routeProductRequest: RouteProductRequest, @Query("market") market: String?,
    ): Deferred<ResponseBody>

    @GET("/api/delivery_options")
    fun getPrivateDelivertSlotsAsync(
        @Query("appid") appId: String, @Query("service_option") serviceOption: String, @Query("language") language: String,
    ): Deferred<PrivateDeliveryResponse>

    @GET("/api/custom_delivery")
    fun getCustomDeliveryAsync(@Query("appid") appId: String, @Query("method") methodName: String): Deferred<ResponseBody>

    /**
     * Shares its path with validatePickupSlotsAsync; only the pickup variant adds pickup_time,
     * which is all that tells the two requests apart.
     */
    @GET("/api/delivery_pickup_time_slots")
    fun validateDeliverySlotsAsync(
        @Query("appid") appId: String, @Query("service_option") serviceOption: String, @Query("date") date: String,
    ): Deferred<ResponseBody>

    @GET("/api/delivery_pickup_time_slots")
    fun validatePickupSlotsAsync(
        @Query("appid") appId: String, @Query("service_option") serviceOption: String, @Query("date") date: String,
        @Query("pickup_time") pickupTime: String,
    ): Deferred<ResponseBody>

    /**
     * Returns a Deferred like the rest despite lacking the Async suffix; the discount data goes in
     * StackDiscountRequest.
     */
    @POST("/api/multipleDiscounts")
    fun validateStackDiscountCoupon(@Query("appid") appId: String, @Body stackDiscountRequest: StackDiscountRequest): Deferred<DiscountResponse>
}
