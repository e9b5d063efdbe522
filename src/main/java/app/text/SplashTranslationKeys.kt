/*
 * Groups the splash page's translation keys as fixed string vals, read directly as properties.
 */
package app.text

/** Splash page strings, including the age verification popup shown from it. */
object SplashTranslationKeys {
    /**
     * These are keys, not display text. They must match their translation entries exactly.
     */
    val maintenanceMessage = "splash_page_alert_maintenance_message"
    /**
     * Each key names one alert's text; the value itself is what the translation entry must match.
     */
    val appLaunchingSoon = "splash_page_alert_app_launching_soon"
    val popupTitleMessage = "splash_page_alert_popup_title"
    val storeInactiveMessage = "splash_page_alert_store_inactive_message"

    /**
     * These four belong to one popup: its title, its message, and its confirm and exit buttons.
     */
    val ageVerificationTitle = "splash_page_age_verification_title"
    val ageVerificationMessage = "splash_page_age_verification_message"
    val ageVerificationConfirm = "splash_page_age_verification_button_confirm"
    val ageVerificationExit = "splash_page_age_verification_button_exit"
}
