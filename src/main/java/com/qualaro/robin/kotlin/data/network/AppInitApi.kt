/*
 * Suspending Retrofit POST of an AppInitRequest to the app-init path, returning the parsed
 * AppInitResponse.
 */
package com.qualaro.robin.kotlin.data.network

import app.payload.AppInitRequest
import com.qualaro.robin.kotlin.data.model.response.AppInitResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface AppInitApi {
    @POST("/api/storefront/app-init")
    suspend fun appInit(@Body request: AppInitRequest): AppInitResponse
}
