/*
 * Suspending Retrofit POST that sends a JSON event to a full URL given per call and returns the
 * raw response.
 */
package com.qualaro.logging.network

import com.google.gson.JsonObject
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

internal interface EventApiInterface {
    @POST
    suspend fun trackEvent(@Url url: String, @Body event: JsonObject): Response<ResponseBody>
}
