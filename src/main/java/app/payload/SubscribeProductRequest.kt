package app.payload

/** A saved search: the keyword the customer at [email] wants to hear about. */
data class SubscribeProductRequest(val keyword: String, val email: String)
