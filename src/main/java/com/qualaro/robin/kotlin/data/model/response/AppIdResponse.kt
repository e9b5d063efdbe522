package com.qualaro.robin.kotlin.data.model.response

/** The backend's answer to a store domain: the app id of that store. */
data class AppIdResponse(val status: String? = null, val appId: String? = null)
