package events

/** A push event to record, such as a notification click. */
data class TrackEventRequest(val eventName: String, val eventValue: String, val appId: String, val deviceId: String)

/** Registers a device's push token with the push events backend. */
data class NotificationRegisterRequest(val appId: String, val deviceId: String, val token: String)

/** Moves a device's push registration over, with the OneSignal player it had. */
data class DataMigrationRequest(val appId: String, val deviceId: String, val token: String, val oneSignalPlayerId: String)

/** Moves a device's push registration over, for a device that had no OneSignal player. */
data class DataMigrationWithoutOneSignalRequest(val appId: String, val deviceId: String, val token: String)
