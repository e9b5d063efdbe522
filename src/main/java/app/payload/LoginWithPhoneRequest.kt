package app.payload

/** Asks the backend to send a login OTP to this phone number, for a customer of the X-APP-ID store. */
data class LoginWithPhoneRequest(val phone: String)
