package app.payload

/** The service option ("delivery", or a pickup), day (yyyy-MM-dd) and, for a pickup, slot the customer picked for checkout. */
data class CustomDeliveryCheckoutData(val serviceOption: String, val date: String, val pickuptime: String = "")
