package app.payload

/** A sign-in the app got from a social provider ("google" or "facebook"), with its token. */
data class SocialLoginRequest(val provider: String, val token: String, val email: String, val name: String)
