/*
 * Acts as a TokenResponse callback that saves the login tokens, expiry and save time to
 * PreferenceManager and then hands the access token to onSuccess.
 */
package app.viewmodel

import com.qualaro.robin.kotlin.data.manager.PreferenceManager
import com.qualaro.robin.kotlin.data.model.response.TokenResponse

internal class TokenResponseHandler(
    private val viewModel: NewCustomerAccountViewModel,
    private val onSuccess: (String) -> Unit,
) :
    (TokenResponse) -> Unit {
    override fun invoke(response: TokenResponse) {
        handleTokenResponse(response)
    }

    @Suppress("NullableToStringCall", "SetTextI18n")
    private fun handleTokenResponse(response: TokenResponse) {
        PreferenceManager.put(
            "NEW CUSTOMER ACCESS TOKEN",
            response.accessToken.toString()
        )
        PreferenceManager.put(
            "ACCESS TOKEN EXPIRY",
            response.expiresIn ?: 3600
        )
        PreferenceManager.put("REFRESH TOKEN TIME", System.currentTimeMillis())
        response.refreshToken?.let {
            PreferenceManager.put("REFRESH TOKEN", it)
        }
        PreferenceManager.put("ID TOKEN", response.idToken)
        // onSuccess runs only when an access token is present, and only after all the preference
        // writes above.
        response.accessToken?.let {
            PreferenceManager.put("USER ACCESS TOKEN", it)
            onSuccess(it)
        }
    }
}
