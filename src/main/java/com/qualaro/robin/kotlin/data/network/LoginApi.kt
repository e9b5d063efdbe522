/*
 * Backend calls around sign-in: social and password login, session tagging, reward points,
 * countries and account deletion; most take the store as the appid query.
 */
package com.qualaro.robin.kotlin.data.network

import app.payload.LoginRequestBody
import app.payload.SocialLoginRequest
import com.qualaro.robin.kotlin.data.model.response.DeleteCustomerResponse
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface LoginApi {
    /** The customer's reward points: {"current_points": "120"}. */
    @GET("/api/v1/rewards/current-points")
    fun getStoreCreditsApiAsync(@Query("appid") appId: String, @Query("customer_id") customerId: String): Deferred<ResponseBody>

    /** Records the signed-in customer's session with the app version. */
    @POST("/api/v1/sessions")
    fun tagShopifyUserAsync(
        @Query("appid") appId: String,
        @Query("customer_id") customerId: String,
        @Query("email") email: String,
        @Query("version") version: String
    ): Deferred<ResponseBody>

    @POST("/api/v1/social-login")
    fun loginWithSocialAsync(@Query("appid") appId: String, @Body request: SocialLoginRequest): Deferred<ResponseBody>

    /**
     * Unlike the rest here, carries no appid query; all its input goes in LoginRequestBody.
     */
    @POST("/api/v1/login")
    fun qualaroLoginAsync(@Body request: LoginRequestBody): Deferred<ResponseBody>

    /**
     * Same path as AddAddressApi's countries call, but answered as a raw body.
     */
    @GET("/api/v1/countries")
    fun getCountryListAsync(@Query("appid") appId: String): Deferred<ResponseBody>

    /**
     * A DELETE with query parameters only; the typed answer gives status and message.
     */
    @DELETE("/api/v1/customers")
    fun deleteUserAccount(@Query("appid") appId: String, @Query("customer_id") customerId: String): Deferred<DeleteCustomerResponse>
}
