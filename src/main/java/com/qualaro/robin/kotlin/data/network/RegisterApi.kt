/*
 * Calls for registering a customer: phone country codes, the registration itself, and the points
 * and session calls also found in LoginApi.
 */
package com.qualaro.robin.kotlin.data.network

import app.payload.QualaroRegisterRequest
import com.qualaro.robin.kotlin.data.model.response.CountryCodeResponse
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface RegisterApi {
    /**
     * Same path and queries as LoginApi.getStoreCreditsApiAsync; the caller parses the raw body.
     */
    @GET("/api/v1/rewards/current-points")
    fun getStoreCreditsApiAsync(@Query("appid") appId: String, @Query("customer_id") customerId: String): Deferred<ResponseBody>

    @POST("/api/v1/sessions")
    fun tagShopifyUserAsync(
        @Query("appid") appId: String,
        @Query("customer_id") customerId: String,
        @Query("email") email: String,
        @Query("version") version: String
    ): Deferred<ResponseBody>

    /**
     * Typed answer, unlike LoginApi's countries call, which returns a raw body.
     */
    @GET("/api/v1/country-codes")
    fun getMobileCountryCodeApiAsync(@Query("appid") appId: String): Deferred<CountryCodeResponse>

    /** Adds the customer to the X-APP-ID store and answers its session, as a login does. */
    @POST("/api/v1/register")
    fun qualaroRegisterAsync(@Body request: QualaroRegisterRequest): Deferred<ResponseBody>
}
