/*
 * Request bodies for a ShopFlo checkout. Item and price fields are mutable and start null or zero,
 * and every money amount is a string, so any formatting is up to the builder.
 */
package app.payload

/** Starts a ShopFlo checkout of the items, with the cart's adjustments. */
data class ShopFloCheckoutRequest(
    val cartId: String?,
    val items: List<ShopFloItem>,
    val adjustments: List<ShopFloAdjustment>
)

/** A line of a ShopFlo checkout: the variant (id), how many, and the price of one. */
data class ShopFloItem(
    var id: String? = null,
    var quantity: Int = 0,
    var name: String? = null,
    var description: String? = null,
    var images: List<String>? = null,
    var linePrice: ShopFloPrice? = null
)

/**
 * An item's line price: total, subtotal, per-code discounts and tax, each null until set.
 */
data class ShopFloPrice(
    var total: String? = null,
    var subTotal: String? = null,
    var discounts: ArrayList<ShopFloDiscount>? = null,
    var tax: TaxInfo? = null
)

/** An amount taken off an item's price, under the discount's code. */
data class ShopFloDiscount(val code: String, val amount: String)

/** An adjustment of the whole cart (type "discount", ...), under its code. */
data class ShopFloAdjustment(val type: String, val code: String, val description: String, val amount: String)
