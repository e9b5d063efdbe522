/*
 * Returns a fixed key, so every call yields the same string.
 */
package app.text

/** Translation keys of a live's buy button. */
object BuyLabels {
    fun buyLabel() = "livevideo_page_button_buy"
}
