/*
 * The methods return fixed keys; the companion holds one shared instance for callers.
 */
package app.text

/** Translation keys of the home page's alerts. */
class HomeStrings {
    fun reloadAppMessage() = "home_page_alert_reload_app_message"
    fun okButtonTitle() = "static_key_ok"

    companion object {
        val instance = HomeStrings()
    }
}
