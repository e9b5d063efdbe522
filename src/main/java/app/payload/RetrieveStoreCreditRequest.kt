package app.payload

/** Asks for the store credit balance of the customer with this email. */
data class RetrieveStoreCreditRequest(val email: String)
