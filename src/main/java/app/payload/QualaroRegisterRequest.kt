package app.payload

/** A new customer of the X-APP-ID store. */
data class QualaroRegisterRequest(
    val firstName: String,
    val lastName: String,
    val email: String,
    val password: String,
    val phoneNumber: String
)
