/*
 * A push event value that converts into the events API's request body, field for field and in the
 * same order.
 */
package sd

import events.TrackEventRequest

/**
 * One push notification event for the in-house events server, such as
 * PUSH_NOTIFICATION_CLICKED with the notification's id as its value.
 */
data class PushEvent(
    val eventName: String,
    val eventValue: String,
    val appId: String,
    val deviceId: String
) {
    fun toEventRequest(): TrackEventRequest = TrackEventRequest(eventName, eventValue, appId, deviceId)
}
