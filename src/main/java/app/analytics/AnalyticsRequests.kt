package app.analytics

import com.google.gson.annotations.SerializedName

/** A page or product event of a live video session. */
data class AnalyticsRequest(
    @SerializedName("campaignId") val campaignId: String,
    @SerializedName("sessionId") val sessionId: String,
    @SerializedName("event") val event: String,
    @SerializedName("productId") val productId: String? = null
)

/** The viewer opened checkout with [productIds] in the cart. */
data class AnalyticsCheckoutClickedRequest(
    @SerializedName("campaignId") val campaignId: String,
    @SerializedName("sessionId") val sessionId: String,
    @SerializedName("productIds") val productIds: List<String>
)

/** The viewer paid [amount] in [currency] for [orderId]. */
data class AnalyticsMakePaymentRequest(
    @SerializedName("campaignId") val campaignId: String,
    @SerializedName("sessionId") val sessionId: String,
    @SerializedName("orderId") val orderId: String,
    @SerializedName("amount") val amount: Double,
    @SerializedName("currency") val currency: String
)

/** The viewer removed [quantity] of a product variant from the cart. */
data class AnalyticsRemoveCartRequest(
    @SerializedName("campaignId") val campaignId: String,
    @SerializedName("sessionId") val sessionId: String,
    @SerializedName("productId") val productId: String,
    @SerializedName("variantId") val variantId: String,
    @SerializedName("quantity") val quantity: Int
)
