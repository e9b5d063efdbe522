/*
 * Calls the store's customer-account logout endpoint with the ID token as a hint. Only after a 2xx
 * response does it delete the four stored tokens and log out User2. A failing status or a thrown
 * exception goes to onError instead and leaves local state as it was.
 */
package app.viewmodel

import com.qualaro.model.AppConstants
import com.qualaro.model.User2
import com.qualaro.robin.kotlin.data.manager.PreferenceManager
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/** Ends the customer's account session at the store and forgets their tokens and user. */
suspend fun endCustomerSession(
    idToken: String,
    viewModel: NewCustomerAccountViewModel,
    onSuccess: () -> Unit,
    onError: (String) -> Unit
) {
    try {
        val url = (AppConstants.CUSTOMER_ACCOUNT_URL + "/" + AppConstants.SHOPIFY_STORE_ID + "/auth/logout").toHttpUrl()
            .newBuilder().addQueryParameter("id_token_hint", idToken).build()
        // execute blocks the calling thread and nothing here changes dispatcher, so callers must
        // already be off the main thread.
        val response = OkHttpClient().newCall(Request.Builder().url(url).build()).execute()
        if (!response.isSuccessful) {
            onError(response.code.toString())
            return
        }
        listOf("NEW CUSTOMER ACCESS TOKEN", "USER ACCESS TOKEN", "REFRESH TOKEN", "ID TOKEN").forEach { PreferenceManager.remove2(it) }
        User2.logoutUser()
        onSuccess()
    } catch (e: Exception) {
        onError(e.message.toString())
    }
}
