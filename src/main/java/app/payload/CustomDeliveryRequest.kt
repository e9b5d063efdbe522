package app.payload

/** The store's delivery method the customer picked, by name. */
data class CustomDeliveryRequest(val methodName: String)
