package com.qualaro.robin.kotlin.data.model.response

import com.qualaro.model.DynamicObject

/** An in-app push notification and where it leads. */
data class PushNotification(
    val title: String? = null,
    val content: String? = null,
    val isAndroid: Boolean? = null,
    val data: DynamicObject? = null,
)
