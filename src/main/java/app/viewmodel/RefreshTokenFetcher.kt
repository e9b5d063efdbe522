/*
 * Runs a prepared token-refresh request and stores the new tokens. fetch executes request on the
 * given client and parses the body into TokenResponse. When the access token is non-empty, it
 * writes the token to the current User2 and to PreferenceManager under both access-token keys,
 * together with the expiry and refresh time, and then calls onSuccess. Each failure path puts a
 * message into the shared log and passes both to onError.
 */
package app.viewmodel

import com.google.gson.Gson
import com.qualaro.model.User2
import com.qualaro.robin.kotlin.data.manager.PreferenceManager
import com.qualaro.robin.kotlin.data.model.response.TokenResponse
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import org.json.JSONObject

@Suppress("LocalVariableName", "PrivatePropertyName")
class RefreshTokenFetcher(
    private val client: OkHttpClient,
    private val request: Request,
    private val log: JSONObject,
    private val onError: (String, JSONObject) -> Unit,
    private val onSuccess: (String) -> Unit,
    private val viewModel: NewCustomerAccountViewModel
) {
    /**
     * Blocking. A null body calls neither callback; a network failure goes to onError.
     */
    suspend fun fetch() {
        val response = try {
            client.newCall(request).execute()
        } catch (e: IOException) {
            log.put("exceptionMessage", e.message)
            onError.invoke(e.message.toString(), log)
            return
        }
        // string() consumes the body, so it is read once here.
        val raw = response.body?.string()

        if (raw != null) {
            var data: TokenResponse?
            try {
                data = Gson().fromJson(raw, TokenResponse::class.java)
            } catch (e: Exception) {
                log.put("exceptionMessage", e.message)
                data = null
                onError.invoke(e.message.toString(), log)
                return
            }

            // Gson gives null for an empty body, which ends up in the else branch below.
            if (data != null) {
                // A missing or empty access token is reported as "something went wrong".
                if (!data.accessToken.isNullOrEmpty()) {
                    val token = data.accessToken.toString()
                    val user = User2.getCurrentUser()
                    user?.accessToken = token
                    PreferenceManager.put("NEW CUSTOMER ACCESS TOKEN", token)
                    PreferenceManager.put("USER ACCESS TOKEN", token)
                    PreferenceManager.put(
                        "ACCESS TOKEN EXPIRY",
                        data.expiresIn ?: 3600
                    )
                    // Records the time of this refresh in milliseconds since the epoch.
                    PreferenceManager.put("REFRESH TOKEN TIME", System.currentTimeMillis())
                    // onSuccess runs before the refresh token is saved, so a callback reading
                    // REFRESH TOKEN from preferences still sees the previous value.
                    onSuccess(token)
                    // Without a new refresh token, the one already stored is kept.
                    data.refreshToken?.let { rToken ->
                        PreferenceManager.put("REFRESH TOKEN", rToken)
                    }
                } else {
                    log.put("error", "something went wrong")
                    onError.invoke("something went wrong", log)
                }
            } else {
                log.put("error", "something went wrong")
                onError.invoke("something went wrong", log)
            }
        }
    }
}
