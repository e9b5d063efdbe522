/*
 * Fetches the store's notifications; the caller's firstOpenTime goes on the wire under the query
 * name appInstallTimeStamp.
 */
package com.qualaro.robin.kotlin.data.network

import com.qualaro.robin.kotlin.data.model.response.NotificationResponse
import kotlinx.coroutines.Deferred
import retrofit2.http.GET
import retrofit2.http.Query

interface NotificationApi {
    /** The notifications the store sent since the app was first opened, newest first. */
    @GET("/api/getNotifications")
    fun getNotificationsAsync(
        @Query("appid") appId: String,
        @Query("appInstallTimeStamp") firstOpenTime: String
    ): Deferred<NotificationResponse>
}
