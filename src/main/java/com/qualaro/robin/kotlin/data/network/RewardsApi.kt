/*
 * Retrofit calls for a customer's store credits. Both calls send the appid and customer_id query
 * parameters, and each returns a Deferred for a coroutine to await.
 */
package com.qualaro.robin.kotlin.data.network

import app.payload.RetrieveStoreCreditRequest
import com.qualaro.robin.kotlin.data.model.response.StoreCreditResponse
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * retriveStoreCredit gives back a raw OkHttp ResponseBody, so its caller reads and parses the
 * reply itself and must close or consume the body.
 */
interface RewardsApi {
    /** The customer's store credits: the total held and each credit given or spent. */
    @GET("/api/v1/store-credits")
    fun getStoreCredits(
        @Query("appid") appId: String,
        @Query("customer_id") customerId: String,
    ): Deferred<StoreCreditResponse>

    /** The customer's store credit balance. The reply body is returned unparsed. */
    @POST("/api/v1/store-credits/retrieve")
    fun retriveStoreCredit(
        @Query("appid") appId: String,
        @Query("customer_id") customerId: String,
        @Body request: RetrieveStoreCreditRequest,
    ): Deferred<ResponseBody>
}
