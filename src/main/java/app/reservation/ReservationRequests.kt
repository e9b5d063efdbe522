package app.reservation

/** Holds [quantity] of a variant sold in the live of [campaignId] for the viewer [email]. */
data class ReservationClaimRequest(
    val appId: String,
    val email: String,
    val campaignId: String,
    val productId: String,
    val variantId: String,
    val quantity: Int
)

/** Checks out every reservation [email] holds at the store [appId]. */
data class ReservationCheckoutRequest(val appId: String, val email: String)
