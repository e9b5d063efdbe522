package com.qualaro.robin.kotlin.utility

import com.qualaro.model.AppConstants
import io.jsonwebtoken.JwtException
import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm
import java.nio.charset.Charset
import java.util.Locale
import javax.crypto.spec.SecretKeySpec

/**
 * Utility for generating HS256-signed JWT tokens for request URLs.
 *
 * The payload template from [Keys] gets the URL (with spaces encoded as `%20`)
 * and the HTTP method filled in; the header carries [Keys.algorithm] and [Keys.type].
 *
 * ### Environment selection logic (in [generateLiveToken])
 * 1. If `AppConstants.BASE_API_URL` equals the live or dev URL from [Keys]
 *    (ignoring case) → use the default key.
 * 2. If the URL contains `"https://reservation.example"` → use default key.
 * 3. Otherwise → use `AppConstants.DEV_SERVERS_JWT_KET` as the secret.
 *
 * @see Keys
 */
class UrlTokenGenerator {

    companion object {
        /**
         * True only when both the host and the path appear in the URL. Lowercasing with
         * Locale.ROOT makes the match ignore case the same way under every device locale.
         */
        fun isDispatchUrl(url: String): Boolean {
            val lower = url.lowercase(Locale.ROOT)
            val isNotification = lower.contains("notification.dispatch.example", false) &&
                    lower.contains("/api/devices/register", false)
            val isEvent = lower.contains("event.dispatch.example", false) &&
                    lower.contains("/api/events", false)
            return isNotification || isEvent
        }
    }

    /**
     * Read once per instance. generateDevToken uses it when isDevServer is false, and
     * generateLiveToken uses it in its first two branches.
     */
    private val secretKey: String = Keys.appInitPayload()

    private fun buildToken(url: String, httpMethod: String, adminAppClientInit: String): String? {

        // A blank secret yields null without signing anything.
        if (adminAppClientInit.isBlank()) {
            return null
        }
        return try {
            val hmacKey = SecretKeySpec(adminAppClientInit.toByteArray(Charset.forName("UTF-8")),
                    SignatureAlgorithm.HS256.jcaName)
            // Spaces in the URL are encoded as %20
            val encodedUrl = url.replace(" ", "%20", false)

            // Build payload by replacing tokens with the actual URL and method
            var payload = Keys.payLoad().replace("{convertedUrl}", encodedUrl, false)
            // Every occurrence of each placeholder is replaced literally, so "/a b" with "GET"
            // fills {convertedUrl} with "/a%20b" and {Method} with "GET".
            payload = payload.replace("{Method}", httpMethod, false)

            Jwts.builder()
                    .setHeaderParam("alg", Keys.algorithm())
                    .setHeaderParam("typ", Keys.type())
                    .setPayload(payload)
                    .signWith(hmacKey)
                    .compact()
        } catch (ex: JwtException) {
            // Only JwtException is caught here and mapped to null. Any other exception propagates
            // to the caller.
            ex.printStackTrace()
            null
        }
    }

    fun generateToken(requestPath: String, method: String, adminAppClientInit: String): String? {
        return buildToken(requestPath, method, adminAppClientInit)
    }

    fun generateDefaultToken(fullUrl: String, method: String): String? {
        // Spaces are already encoded before buildToken encodes again. The second pass finds no
        // spaces, so "a b" still ends up as "a%20b" and not doubly encoded.
        val url = fullUrl.replace(" ", "%20", false)
        val adminAppClientInit = LegacyAppInitData.utf8AppInitPayload()
        val token = buildToken(url, method, adminAppClientInit)
        // Null covers both a failed build and a blank token, so callers only check for null.
        return if (token != null && !token.isBlank()) token else null
    }

    fun generateTokenWithSecret(url: String, method: String, customSecret: String): String? {
        return buildToken(url, method, customSecret)
    }

    /**
     * On JwtException this returns "" rather than null, unlike the buildToken-based methods.
     */
    fun generateDevToken(Url: String, Method: String, isDevServer: Boolean): String {

        val secretKeySpec: SecretKeySpec
        var genToken: String
        try {
            if (isDevServer) {
                secretKeySpec = SecretKeySpec(
                        AppConstants.DEV_SERVERS_JWT_KET.toByteArray(Charset.forName("UTF-8")),
                        SignatureAlgorithm.HS256.jcaName)
            } else {
                secretKeySpec = SecretKeySpec(
                        secretKey.toByteArray(Charset.forName("UTF-8")),
                        SignatureAlgorithm.HS256.jcaName)
            }

            val finalUrl = Url.replace(" ", "%20", false)

            var formattedPayload = Keys.payLoad().replace("{convertedUrl}", finalUrl, false)
            formattedPayload = formattedPayload.replace("{Method}", Method, false)
            genToken = Jwts.builder()
                    .setHeaderParam("alg", Keys.algorithm())
                    .setHeaderParam("typ", Keys.type())
                    .setPayload(formattedPayload)
                    .signWith(secretKeySpec)
                    .compact()

        } catch (err: JwtException) {
            genToken = ""
            err.printStackTrace()
        }
        return genToken
    }

    /**
     * Generates a JWT signed with the default key when `AppConstants.BASE_API_URL`
     * is the live or dev URL, or when [Url] contains the reservation host.
     * Otherwise signs with `AppConstants.DEV_SERVERS_JWT_KET`.
     */
    fun generateLiveToken(Url: String, Method: String): String {

        var genToken: String
        val secretKeySpec: SecretKeySpec

        // BASE_API_URL is checked first, so on the live or dev base URL the reservation test never
        // decides the key. The reservation match is case-sensitive.
        try {
            /* Live server/ Dev Server */
            if (AppConstants.BASE_API_URL.equals(Keys.liveUrl(), true) ||
                    AppConstants.BASE_API_URL.equals(Keys.devUrl(), true)) {
                secretKeySpec = SecretKeySpec(
                        secretKey.toByteArray(Charset.forName("UTF-8")),
                        SignatureAlgorithm.HS256.jcaName)
            } else if (Url.contains("https://reservation.example", false)) {
                secretKeySpec = SecretKeySpec(
                        secretKey.toByteArray(Charset.forName("UTF-8")),
                        SignatureAlgorithm.HS256.jcaName)
            } else {
                secretKeySpec = SecretKeySpec(
                        AppConstants.DEV_SERVERS_JWT_KET.toByteArray(Charset.forName("UTF-8")),
                        SignatureAlgorithm.HS256.jcaName)
            }

            val finalUrl = Url.replace(" ", "%20", false)

            var formattedPayload = Keys.payLoad().replace("{convertedUrl}", finalUrl, false)
            formattedPayload = formattedPayload.replace("{Method}", Method, false)
            genToken = Jwts.builder()
                    .setHeaderParam("alg", Keys.algorithm())
                    .setHeaderParam("typ", Keys.type())
                    .setPayload(formattedPayload)
                    .signWith(secretKeySpec)
                    .compact()

        } catch (err: JwtException) {
            genToken = ""
            err.printStackTrace()
        }
        return genToken
    }
}
