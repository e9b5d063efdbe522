package app.payload

/** Asks whether the store delivers to this zipcode. */
data class ZipcodeValidatorRequestBody(val zipcode: String)
