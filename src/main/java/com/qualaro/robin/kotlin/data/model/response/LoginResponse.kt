package com.qualaro.robin.kotlin.data.model.response

/** A list answer of the backend, such as the in-app push notifications to show now. */
data class LoginResponse(val status: String? = null, val data: List<PushNotification> = emptyList())
