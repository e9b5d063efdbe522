/*
 * Retrofit service for admin OTP login. It posts a LoginWithEmailRequest to the send endpoint, and
 * an OtpVerifyRequest or QrVerifyRequest to the two verify endpoints. Every call returns
 * Deferred<Any>, so responses arrive untyped.
 */
package com.qualaro.robin.kotlin.data.network

import app.payload.LoginWithEmailRequest
import app.payload.OtpVerifyRequest
import app.payload.QrVerifyRequest

import kotlinx.coroutines.Deferred

import retrofit2.http.Body
import retrofit2.http.POST

interface SuperAdminApi {

    @POST("/api/v1/admin/otp/send")
    fun sendOtpAsync(@Body body: LoginWithEmailRequest): Deferred<Any>

    @POST("/api/v1/admin/otp/verify")
    fun verifyOtpAsync(@Body body: OtpVerifyRequest): Deferred<Any>

    @POST("/api/v1/admin/otp/qr-verify")
    fun verifyQrAsync(@Body body: QrVerifyRequest): Deferred<Any>

}
