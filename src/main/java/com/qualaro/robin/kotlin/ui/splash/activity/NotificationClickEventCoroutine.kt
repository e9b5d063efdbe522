/*
 * Suspends while it sends a notification click event to the in-house events endpoint, whose URL is
 * the configured base URL with /api/events appended.
 */
package com.qualaro.robin.kotlin.ui.splash.activity

import com.qualaro.model.AppConfig
import eventapi.EventApiProvider
import events.TrackEventRequest

suspend fun notificationClickEventCoroutine(event: TrackEventRequest) {
    val eventApi = EventApiProvider.getApi()
    val baseUrl = "${AppConfig.inHouseEventsBaseUrl}/api/events"

    eventApi.trackEvent(baseUrl, event)
}
