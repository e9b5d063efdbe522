/*
 * Holds translation keys shared across pages: contact, cart link, cancel, and discount formats.
 */
package app.text

/** Shared translation keys. */
object CommonStrings {
    val contactPageTitleKey = "static_key_contact_page_title"
    val viewInCartTextKey = "static_key_view_in_cart_text"
    val cancelKey = "static_key_cancel"

    /** Discount format keys. */
    val discountFormatKey = "def_key_discount_format"
    /**
     * Private, so it cannot be read outside this object.
     */
    private val simpleDiscountFormatKey = "def_key_simple_discount_format"
}
