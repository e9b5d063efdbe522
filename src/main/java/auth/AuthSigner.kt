/*
 * Every public path here reads per-role values from PreferenceManager. Expiry is stored under the
 * readable expiryKey; the other values use hashed keys from deriveKey. buildHeader checks expiry,
 * then loads the signing secret, email and timestamp. It generates a token from the URL path and
 * method, wraps it in a JSON payload and encrypts that with AesCrypto. It returns an empty string
 * at the first failing step. hasValidCredentials and isSessionExpired read the same entries, and
 * clearSession removes them.
 */
package auth

import com.qualaro.robin.kotlin.data.manager.PreferenceManager
import com.qualaro.robin.kotlin.utility.Keys
import com.qualaro.robin.kotlin.utility.UrlTokenGenerator
import org.json.JSONObject
import java.security.MessageDigest

/**
 * Builds the encrypted admin authorization payload and reads or clears the per-role
 * session values kept in preferences.
 */
object AuthSigner {

    private val secretFieldNames = arrayOf(
        "adminAppClientInit",
        "storeAdminClientInit",
        "clientSecret",
        "client_secret",
        "secret",
        "token",
    )

    /**
     * Each suffix yields a separate preference key per role. deriveKey is deterministic, so loads
     * and clearSession reach the same entries for a given role.
     */
    private fun appIdKey(role: Role)       = deriveKey(role, "appId")
    private fun emailKey(role: Role)       = deriveKey(role, "email")
    private fun signingSecretKey(role: Role) = deriveKey(role, "signingSecret")
    private fun timestampKey(role: Role)   = deriveKey(role, "timestamp")
    /**
     * Unlike the other keys, this one is not hashed: for ADMIN it ends in "|adminAuth|ADMIN".
     */
    fun expiryKey(role: Role)              = "APP INIT AUTH EXPIRY EPOCH SECONDS|adminAuth|${role.name}"

    /** Preference key: hex of the first 12 bytes of a SHA-256 over the build keys, role and suffix. */
    private fun deriveKey(role: Role, suffix: String): String {
        val source = "${Keys.type()}|${Keys.algorithm()}|${Keys.devIV()}|${Keys.prodIV()}|adminAuth|${role.name}|$suffix"
        val digest = MessageDigest.getInstance("SHA-256").digest(source.toByteArray(Charsets.UTF_8))
        // Each byte prints as exactly two lowercase hex digits, so the key is always 24 characters
        // long.
        return digest.take(12).joinToString("") { byte -> "%02x".format(byte) }
    }

    private fun loadAppId(role: Role) =
        PreferenceManager.instance.getDecodedString(appIdKey(role)).orEmpty()

    private fun loadEmail(role: Role) =
        PreferenceManager.instance.getDecodedString(emailKey(role)).orEmpty()

    private fun loadSigningSecret(role: Role) =
        PreferenceManager.instance.getDecodedString(signingSecretKey(role)).orEmpty()

    /**
     * The stored value may be a Long or a numeric string; anything unparsable becomes 0, which
     * buildHeader and hasValidCredentials treat as missing.
     */
    private fun loadTimestamp(role: Role): Long =
        PreferenceManager.instance.getOrDefault(timestampKey(role), 0L)
            .toString().toLongOrNull() ?: 0L

    private fun buildPayload(
        role: Role,
        rawJwt: String,
        email: String,
        timestamp: Long,
    ) = when (role) {
        // Only STORE_ADMIN adds appId; ADMIN and DEFAULT use the else branch. A blank appId throws
        // IllegalStateException, which buildHeader catches and turns into an empty result.
        Role.STORE_ADMIN -> {
            val appId = loadAppId(role)
            if (appId.isBlank()) error("store admin appId missing")
            JSONObject()
                .put("token", rawJwt)
                .put("role", role.name)
                .put("appId", appId)
                .put("email", email)
                .put("timestamp", timestamp)
        }

        else -> JSONObject()
            .put("token", rawJwt)
            .put("role", role.name)
            .put("email", email)
            .put("timestamp", timestamp)
    }

    /**
     * Signs the request and encrypts the auth payload with [masterKeyUtf8].
     * Returns an empty string when any step fails.
     */
    fun buildHeader(url: String, method: String, role: Role, masterKeyUtf8: String): String {
        AuthLogger.logStep("header.build.start", "url=$url method=$method role=$role")

        // Expiry is checked before anything is loaded, so an expired session never produces a
        // token.
        if (isSessionExpired(role)) {
            AuthLogger.logFailure("header.build", "session expired")
            return ""
        }

        val signingSecret = loadSigningSecret(role)
        val email         = loadEmail(role)
        val timestamp     = loadTimestamp(role)

        // The timestamp check also rejects the 0 that loadTimestamp returns when nothing usable is
        // stored.
        if (signingSecret.isBlank() || email.isBlank() || timestamp <= 0) {
            AuthLogger.logFailure("header.build", "missing signingSecret, email, or timestamp")
            return ""
        }

        // The token is generated from the request path rather than the full URL; a null or blank
        // path ends the build.
        val requestPath = UrlPathExtractor.extractPath(url)
        if (requestPath == null || requestPath.isBlank()) {
            AuthLogger.logFailure("header.build", "could not parse request path from url")
            return ""
        }

        AuthLogger.logStep("header.build.requestPath", requestPath)
        val signedJwt = UrlTokenGenerator().generateToken(requestPath, method, signingSecret).orEmpty()
        if (signedJwt.isBlank()) {
            AuthLogger.logFailure("header.build.jwt", "JWT signing returned blank")
            return ""
        }

        AuthLogger.logStep("header.build.signedJwt", signedJwt)
        // Only the IllegalStateException from a missing store-admin appId is caught here.
        val payload = try { buildPayload(role, signedJwt, email, timestamp).toString() } catch (e: IllegalStateException) {
            AuthLogger.logFailure("header.build", e.message.orEmpty())
            return ""
        }

        AuthLogger.logStep("header.build.authPayload.plaintext", payload)

        // AesCrypto.encrypt returns null on any failure; orEmpty maps that to the blank check
        // below.
        val result = AesCrypto.encrypt(payload, masterKeyUtf8).orEmpty()
        if (result.isBlank()) {
            AuthLogger.logFailure("header.build.encrypt", "encrypt returned blank")
            return ""
        }

        AuthLogger.logStep("header.build.authPayload.encrypted", result)
        // This decrypt only feeds the log step; its result never affects the returned value.
        AuthLogger.logStep(
            "header.build.roundTrip.decrypted",
            AesCrypto.decrypt(result, masterKeyUtf8).orEmpty(),
        )

        return result
    }

    /**
     * Returns true when a signing secret, an email and a positive signing timestamp
     * are stored for the given role.
     */
    fun hasValidCredentials(role: Role): Boolean {
        val secret = loadSigningSecret(role)
        val email  = loadEmail(role)
        val ts     = loadTimestamp(role)
        // These are the same three checks buildHeader applies, but without expiry or appId, which
        // is why callers pair this with isSessionExpired.
        return !secret.isBlank() && !email.isBlank() && ts > 0L
    }

    /**
     * Returns true if the admin session for the given role has expired, false otherwise.
     */
    fun isSessionExpired(role: Role): Boolean {
        val expiry = PreferenceManager.instance.getOrDefault(expiryKey(role), 0L)
            .toString().toLongOrNull() ?: 0L
        val now     = System.currentTimeMillis() / 1000
        // Times are in epoch seconds, and a session counts as expired 60 seconds early. With
        // expiry 1000, now 940 gives expired and now 939 does not. A missing or zero expiry always
        // counts as expired.
        val expired = expiry <= 0L || now >= expiry - 60
        AuthLogger.logStep(
            "load.expiryCheck",
            "role=$role expiryEpochSeconds=$expiry nowSeconds=$now expired=$expired",
        )
        return expired
    }

    fun clearSession(role: Role) {
        val pm = PreferenceManager.instance
        pm.remove2(signingSecretKey(role))
        pm.remove2(emailKey(role))
        pm.remove2(timestampKey(role))
        pm.remove2(expiryKey(role))
        // appId is removed only for STORE_ADMIN because only that role's payload reads it.
        if (role == Role.STORE_ADMIN) pm.remove2(appIdKey(role))
        AuthLogger.logStep("store.clear", "role=$role")
    }
}
