package com.qualaro.robin.kotlin.data.model.response

import com.google.gson.JsonObject

/** A verified OTP's session: the signed-in customer in [data], as a login answers it. */
data class OtpVerifyResponse(val status: String? = null, val data: JsonObject? = null)
