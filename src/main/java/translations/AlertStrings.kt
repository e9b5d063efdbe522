/*
 * Holds the shared alert dialogs' translation keys as fixed string properties, one for each title,
 * message or button text.
 */
package translations

/** Keys for the app's shared alert dialogs: confirmation, app update and no connection. */
object AlertStrings {
    /**
     * These are keys, not display text. They must match their translation entries exactly.
     */
    val yes = "static_key_alert_yes"
    val no = "static_key_alert_no"
    val appUpdateTitle = "static_key_app_update_title"
    val appUpdateDescription = "static_key_app_update_description"
    val noInternet = "static_key_no_internet"
    val checkConnection = "static_key_check_internet_connection"
    val retry = "static_key_retry"
}
