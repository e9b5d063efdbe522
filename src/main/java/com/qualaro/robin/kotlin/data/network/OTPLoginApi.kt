/*
 * Sends a login code to an e-mail or a phone number, then verifies it; only verify answers with
 * the session, while both send calls reuse LoginResponse.
 */
package com.qualaro.robin.kotlin.data.network

import app.payload.LoginWithEmailRequest
import app.payload.LoginWithPhoneRequest
import app.payload.OtpVerifyRequest
import com.qualaro.robin.kotlin.data.model.response.LoginResponse
import com.qualaro.robin.kotlin.data.model.response.OtpVerifyResponse
import kotlinx.coroutines.Deferred
import retrofit2.http.Body
import retrofit2.http.POST

/** Login by OTP; verify takes the e-mail or phone number the code was sent to as "email". */
interface OTPLoginApi {
    @POST("/api/v1/otp/email")
    fun loginWithEmailAsync(@Body request: LoginWithEmailRequest): Deferred<LoginResponse>

    @POST("/api/v1/otp/phone")
    fun loginWithPhoneNumberAsync(@Body request: LoginWithPhoneRequest): Deferred<LoginResponse>

    /**
     * Comes after one of the send calls, since it checks the code that call sent.
     */
    @POST("/api/v1/otp/verify")
    fun verifyOTPAsync(@Body request: OtpVerifyRequest): Deferred<OtpVerifyResponse>
}
