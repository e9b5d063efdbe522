package translations

/** Discount labels. */
object DiscountStrings {
    /**
     * Same key as CommonStrings.discountFormatKey. Its text holds the {{amount}} placeholder.
     */
    val discountFormat = "def_key_discount_format"
}
