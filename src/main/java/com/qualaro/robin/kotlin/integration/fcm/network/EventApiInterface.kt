package com.qualaro.robin.kotlin.integration.fcm.network

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

import events.DataMigrationRequest
import events.DataMigrationWithoutOneSignalRequest
import events.NotificationRegisterRequest
import events.TrackEventRequest

interface EventApiInterface {

    @POST
    suspend fun trackEvent(
        @Url url: String,
        @Body requestModel: TrackEventRequest
    ): Response<ResponseBody>

    /**
     * Data migration API call
     * @param url The URL to post the data migration request to
     * @param requestModel The data migration request body
     */
    @POST
    suspend fun dataMigrationApiCall(
        @Url url: String,
        @Body requestModel: DataMigrationRequest
    ): Response<ResponseBody>

    /**
     * Same call shape as dataMigrationApiCall, but with the request body that has no OneSignal
     * fields.
     */
    @POST
    suspend fun dataMigrationApiCallWithoutOneSignal(
        @Url url: String,
        @Body requestModel: DataMigrationWithoutOneSignalRequest
    ): Response<ResponseBody>

    @POST
    suspend fun notificationRegister(
        @Url url: String,
        @Body requestModel: NotificationRegisterRequest
    ): Response<ResponseBody>

}
