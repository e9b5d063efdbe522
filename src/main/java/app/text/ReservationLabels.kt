/*
 * Each function returns the same fixed key on every call. The reserve and toast keys belong to the
 * live page, and the rest belong to the nickname sheet.
 */
package app.text

/** Translation keys of live selling with reservations and of the nickname sheet. */
object ReservationLabels {
    fun reserveLabel() = "livevideo_page_button_reserve"
    fun getReservedLabel() = "livevideo_page_toast_added_to_reserved_cart"
    fun whatShouldWeCallYou() = "live_sale_page_what_should_we_call_you"
    fun hintNickName() = "live_sale_page_hint_nick_name"
    fun alternativeNameLabel() = "live_sale_page_lable_alternative_name_for_chat"
    fun saveAndContinue() = "live_sale_page_button_save_and_continue"
    fun skip() = "live_sale_page_button_skip"
}
