package com.qualaro.robin.kotlin.data.model.response

/** The app-init handshake's answer: the encrypted app-init token in appInitData. */
data class AppInitResponse(val status: String? = null, val appInitData: String? = null)
