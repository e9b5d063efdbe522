/*
 * Functions returning fixed translation keys for the cart's gift-wrap texts. Each call returns the
 * same constant.
 */
package labels

/** Translation keys of the cart's gift-wrap option; each names its string resource too. */
object GiftWrapperLabels {
    fun giftTitle() = "cart_page_gift_wrapper_label_gift_title"
    fun giftPriceLabel() = "cart_page_gift_wrapper_label_gift_price"
    fun giftAddedTitle() = "cart_page_gift_wrapper_label_gift_added_title"
    fun giftAddedDescription() = "cart_page_gift_wrapper_label_gift_added_description"
}
