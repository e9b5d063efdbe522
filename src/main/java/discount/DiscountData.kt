/*
 * Holds a discount result read by Gson: the applied and automatic discount codes, a checkout link,
 * the discount, subtotal and total amounts, and any error text. Every field is nullable and
 * mutable, so a JSON key that is absent leaves its field null.
 */
package discount

import com.google.gson.annotations.SerializedName

data class DiscountData (
    @SerializedName("applied_discounts")
    var appliedDiscounts: List<String?>?,
    @SerializedName("automatic_discounts")
    var automaticDiscounts: List<String?>?,
    @SerializedName("checkout_url")
    var checkoutUrl: String?,
    @SerializedName("discount_value")
    var discountValue: Double?,
    @SerializedName("error_message")
    var errorMessage: String?,
    @SerializedName("subtotal_value")
    var subtotalValue: Double?,
    @SerializedName("total_value")
    var totalValue: Double?
) {
    /**
     * The text starts with "Data(" and not the class name.
     */
    override fun toString(): String =
        "Data(appliedDiscounts=$appliedDiscounts, automaticDiscounts=$automaticDiscounts, checkoutUrl=$checkoutUrl, discountValue=$discountValue, errorMessage=$errorMessage, subtotalValue=$subtotalValue, totalValue=$totalValue)"
}
