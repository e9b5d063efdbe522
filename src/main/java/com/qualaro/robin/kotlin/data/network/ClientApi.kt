/*
 * A single call for in-app notifications; its answer is typed as LoginResponse, whose data holds
 * the PushNotification list.
 */
package com.qualaro.robin.kotlin.data.network

import com.qualaro.robin.kotlin.data.model.response.LoginResponse
import kotlinx.coroutines.Deferred
import retrofit2.http.GET
import retrofit2.http.Query

interface ClientApi {
    /** The in-app notifications to show now to the signed-in customer (the X-SHOPIFY-CUSTOMER-ID header). */
    @GET("/api/v1/in-app-notifications")
    fun getInAppPushNotificationsDetails(@Query("appid") appId: String): Deferred<LoginResponse>
}
