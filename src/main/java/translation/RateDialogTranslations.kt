/*
 * Supplies the rate-app dialog's translation keys through functions, each returning a fixed
 * string.
 */
package translation

/** Translation keys of the rate-app dialog; the message may hold an {{APP_NAME}} placeholder. */
object RateDialogTranslations {
    fun rateTitleKey() = "rate_app_dialog_title"
    fun rateMessageKey() = "rate_app_dialog_message"
    fun rateYesKey() = "rate_app_dialog_button_rate"
    fun noThanksKey() = "rate_app_dialog_button_no_thanks"
    fun remindLaterKey() = "rate_app_dialog_button_remind_later"
}
