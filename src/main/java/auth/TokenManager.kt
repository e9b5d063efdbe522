/*
 * Stores one app-init token per role under role-named preference keys, together with the expiry
 * read from the token's JWT payload. saveToken validates and writes both values. isExpired
 * compares the stored expiry with the current time, where 0 means no expiry.
 */
package auth

import com.qualaro.robin.kotlin.data.manager.PreferenceManager
import org.json.JSONObject
import android.util.Base64

/**
 * Keeps the app-init token of each role in preferences. The token is a JWT whose "exp" claim
 * (epoch seconds) says when it expires.
 */
object TokenManager {

    enum class ValidationMode {
        /** Only a JWT with an expiry is kept. */
        STRICT,
        /** Any non-blank token is kept; one without an expiry never expires. */
        LENIENT,
    }

    private fun tokenKey(role: Role) = "APP INIT TOKEN|${role.name}"
    private fun expiryKey(role: Role) = "APP INIT TOKEN EXPIRY|${role.name}"

    /** Stores [token] for [role] when it passes [mode]; returns whether it was stored. */
    fun saveToken(token: String, role: Role, mode: ValidationMode): Boolean {
        if (token.isBlank()) return false
        val expiry = expiryOf(token)
        // A rejected token leaves any earlier token for the role in place.
        if (mode == ValidationMode.STRICT && expiry == null) return false
        PreferenceManager.put(tokenKey(role), token)
        PreferenceManager.put(expiryKey(role), expiry ?: 0L)
        return true
    }

    fun getToken(role: Role): String = PreferenceManager.getOrDefault(tokenKey(role), "").toString()

    fun isExpired(role: Role): Boolean {
        val expiry = PreferenceManager.getOrDefault(expiryKey(role), 0L).toString().toLongOrNull() ?: 0L
        // Example: a stored expiry of 100 counts as expired from second 100 on; an expiry of 0 or
        // an unreadable value never expires.
        return expiry > 0 && System.currentTimeMillis() / 1000 >= expiry
    }

    /** The "exp" claim of a JWT's payload, or null when the token is no JWT or has none. */
    private fun expiryOf(token: String): Long? = try {
        // A token without a dot makes [1] throw, and the catch turns that into null.
        val payload = token.split(".")[1]
        // JWT segments are unpadded base64url, hence the flags; an exp that is not a number makes
        // getLong throw, which also gives null.
        val json = JSONObject(String(Base64.decode(payload, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)))
        if (json.has("exp")) json.getLong("exp") else null
    } catch (e: Exception) {
        null
    }
}
