/*
 * Holds the translation keys for the password-lock screen: title, input hint and error.
 */
package app.text

/** Password lock page. */
object PasswordLockStrings {
    val pageTitleKey = "password_lock_page_title"
    val enterPasswordHintKey = "password_lock_page_hint_enter_password"
    val invalidPasswordAlertKey = "password_lock_page_alert_invalid_password"
}
