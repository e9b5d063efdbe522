/*
 * Carries the cart's totals and customer contacts; subtotal, cart id, currency and order total may
 * be null.
 */
package app.payload

/** Starts a Razorpay checkout of a cart (cartId) for its customer. */
data class RazorpayRequestBody(
    val amountSubtotal: Float?,
    val cartId: String?,
    val customerName: String,
    val currency: String?,
    val customerPhoneNumber: String,
    val lineItems: List<RazorpayLineItem>,
    val orderTotal: Float?,
    val customerEmail: String
)

/** A cart line of a Razorpay checkout: its product's name, variant, unit price and quantity. */
class RazorpayLineItem {
    /**
     * Fields start null or zero and are set one by one after construction.
     */
    var name: String? = null
    var variantId: String? = null
    var price: Float = 0f
    var quantity: Int = 0
}
