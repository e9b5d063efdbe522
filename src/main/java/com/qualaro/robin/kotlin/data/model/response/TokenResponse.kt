package com.qualaro.robin.kotlin.data.model.response

import com.google.gson.annotations.SerializedName

/** An OAuth token response of the customer account login. */
data class TokenResponse(
    @SerializedName("access_token") val accessToken: String? = null,
    @SerializedName("expires_in") val expiresIn: Int? = null,
    @SerializedName("refresh_token") val refreshToken: String? = null,
    @SerializedName("id_token") val idToken: String = "",
)
