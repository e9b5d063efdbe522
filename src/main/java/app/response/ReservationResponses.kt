/*
 * Reservation replies; every field is nullable or has a default, so an instance can be built with
 * no arguments.
 */
package app.response

/**
 * A claim's reply; every field is null unless set.
 */
data class ReservationResponse(val status: String? = null, val message: String? = null, val reservationId: String? = null)

/** The reservations a viewer holds. */
data class ReservationDataResponse(val data: List<Reservation> = emptyList()) {
    /**
     * Defaults fill any field left out: empty strings, zero quantity and zero price.
     */
    data class Reservation(
        val id: String = "",
        val productId: String = "",
        val variantId: String = "",
        val title: String = "",
        val quantity: Int = 0,
        val price: Double = 0.0
    )
}

/** Where to pay for the reservations checked out, and their total. */
data class ReservationCheckoutResponse(val checkoutUrl: String? = null, val totalPrice: Double = 0.0)
