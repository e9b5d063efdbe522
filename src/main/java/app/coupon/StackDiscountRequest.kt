package app.coupon

/** The discount codes to stack on a cart of this subtotal, whose checkout (checkoutUrl) takes them. */
data class StackDiscountRequest(val checkoutUrl: String, val subtotal: Float, val discountCodes: List<String>)
