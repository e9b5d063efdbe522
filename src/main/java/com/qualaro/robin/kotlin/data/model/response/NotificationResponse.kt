package com.qualaro.robin.kotlin.data.model.response

import com.qualaro.model.Notification

/** The store's notifications, as the notifications screen lists them. */
data class NotificationResponse(val status: String? = null, val notifications: List<Notification> = emptyList())
