/*
 * Retrofit service that posts a ZipcodeValidatorRequestBody and returns the raw OkHttp
 * ResponseBody, leaving the caller to read and close it.
 */
package com.qualaro.robin.kotlin.data.network

import app.payload.ZipcodeValidatorRequestBody

import kotlinx.coroutines.Deferred

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.POST

interface ZipcodeValidatorApi {
    /**
     * Validates a zipcode.
     *
     * @param zipcodeValidatorRequest Request body.
     * @return Deferred<ResponseBody>
     */
    @POST("/api/zipcode_validator")
    fun validateZipcode(@Body zipcodeValidatorRequest: ZipcodeValidatorRequestBody): Deferred<ResponseBody>
}
