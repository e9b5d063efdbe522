/*
 * Holds a delivery-methods reply; status and methods stay null unless set, so callers must check
 * both.
 */
package app.delivery

/** The store's own delivery methods of a service option, each with its price. */
data class PrivateDeliveryResponse(val status: String? = null, val methods: List<Method>? = null) {
    data class Method(val name: String, val price: Float)
}
