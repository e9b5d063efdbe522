/*
 * Suspending GET, and POST of a JSON object, to any full URL, returning the raw response so that
 * callers check status and parse.
 */
package com.qualaro.robin.kotlin.data.network

import com.google.gson.JsonObject
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface GenericApiCall {
    @GET
    suspend fun getApiCall(@Url url: String): Response<ResponseBody>

    @POST
    suspend fun postApiCall(@Url url: String, @Body body: JsonObject): Response<ResponseBody>
}
