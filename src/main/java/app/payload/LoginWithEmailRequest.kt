package app.payload

/** Asks the backend to send a login OTP to this e-mail, for a customer of the X-APP-ID store. */
data class LoginWithEmailRequest(val email: String)
