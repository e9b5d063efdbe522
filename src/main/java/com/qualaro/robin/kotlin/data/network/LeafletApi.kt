/*
 * Registers this device for price testing and later updates it; the id and token in the
 * registration answer are needed by every update, so registration must come first. Both calls
 * answer a LeafletResponse.
 */
package com.qualaro.robin.kotlin.data.network

import app.payload.DeviceRegisterRequest
import app.payload.LeafletUpdateRequestBody
import com.qualaro.robin.kotlin.data.model.response.LeafletResponse
import kotlinx.coroutines.Deferred
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.Url

interface LeafletApi {
    /** Registers this device for the store's price testing; the answer holds its id and token. */
    @POST("/api/v1/leaflet/devices")
    fun registerPriceTesting(@Query("appid") appId: String, @Body body: DeviceRegisterRequest): Deferred<LeafletResponse>

    /** Updates the registered device at [url] (/api/v1/leaflet/devices/<id>), with its token as [header]. */
    @PUT
    fun updatePriceTesting(
        @Header("X-LEAFLET-TOKEN") header: String,
        @Url url: String,
        @Body body: LeafletUpdateRequestBody
    ): Deferred<LeafletResponse>
}
