/*
 * initialize has an empty body, so calling it has no effect.
 */
package auth

/** The app start's hook for in-app push notifications; they hold no state of their own before a customer signs in. */
object InAppPushNotificationResponse {
    fun initialize() {}
}
