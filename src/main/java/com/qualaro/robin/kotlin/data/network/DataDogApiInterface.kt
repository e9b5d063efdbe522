/*
 * Suspending Retrofit POST of a checkout JSON object to a caller-given URL, returning the raw
 * response for the caller to check.
 */
package com.qualaro.robin.kotlin.data.network

import com.google.gson.JsonObject
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface DataDogApiInterface {
    @POST
    suspend fun trackDataDogCheckout(@Url url: String, @Body checkoutRequest: JsonObject): Response<ResponseBody>
}
