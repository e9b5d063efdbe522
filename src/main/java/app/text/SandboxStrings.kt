/*
 * Holds the translation keys for the alerts and messages shown when sandbox mode is turned on,
 * turned off, or active.
 */
package app.text

/** Sandbox-mode strings. */
object SandboxStrings {
    val enableAlertTitleKey = "xtend_sandbox_mode_enable_alert_title"
    val enableMessageKey = "xtend_sandbox_mode_enable_message"
    val disableMessageKey = "xtend_sandbox_mode_disable_message"
    val inSandboxMessageKey = "xtend_you_are_in_sandbox_mode_message"
}
