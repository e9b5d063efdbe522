/*
 * Retrofit service fetching an SfTokenResponse for an app id passed as the appid query parameter,
 * returned as a Deferred.
 */
package com.qualaro.robin.kotlin.data.network

import com.qualaro.robin.kotlin.data.model.response.SfTokenResponse

import kotlinx.coroutines.Deferred

import retrofit2.http.GET
import retrofit2.http.Query

interface RefreshTokenApi {

    @GET("/api/refresh/sf-token?")
    fun getSFToken(@Query("appid") appId: String): Deferred<SfTokenResponse>

}
