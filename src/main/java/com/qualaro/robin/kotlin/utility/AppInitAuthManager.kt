package com.qualaro.robin.kotlin.utility

import auth.AuthHeader
import auth.AuthLogger
import auth.Role
import auth.SessionManager
import auth.TokenManager
import auth.UrlPathExtractor
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.CrashReporter
import com.qualaro.robin.kotlin.data.network.AppInitApi
import com.qualaro.utils.ColorUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.network.ApiClientFactory
import app.payload.AppInitRequest
import java.net.URL

/**
 * App init token authentication via [AppInitApi.appInit].
 *
 * Flow:
 *  1. Build request with appId
 *  2. Call [AppInitApi.appInit]
 *  3. On success read appInitData from the response
 *  4. Persist via TokenManager
 *
 * Generates Authorization headers using the stored app init token,
 * or delegates to [AuthHeader] for admin roles.
 *
 * Thread-safety:  A Mutex serializes token checks and refreshes.
 */
object AppInitAuthManager {

    /**
     * Serializes the check-then-fetch, so concurrent callers with a missing token trigger one
     * fetch and the rest read the saved token.
     */
    private val authMutex = Mutex()

    /**
     * Build an Authorization header value using the stored token.
     */
    private fun buildAuthorizationHeader(fullUrl: String, httpMethod: String, token: String): String {
        if (token.isBlank()) return AppConstants.EMPTY_STRING
        val path = UrlPathExtractor.extractPath(fullUrl) ?: return AppConstants.EMPTY_STRING
        val generator = UrlTokenGenerator()
        // A null result becomes blank, so the caller gets an empty string and never a bare "Bearer
        // ".
        val hashedToken = generator.generateTokenWithSecret(path, httpMethod, token) ?: ""
        return if (hashedToken.isBlank()) AppConstants.EMPTY_STRING else "Bearer $hashedToken"
    }
    // ───────────── Blocking token check ─────────────

    /**
     * Check if a valid token exists and is not expired. If not, fetch a new one,
     * blocking the calling thread.
     *
     * @return true if a valid token is available after the call.
     */
    @JvmStatic
    @Throws(InterruptedException::class)
    fun ensureValidTokenBlocking(forceRefresh: Boolean): Boolean = runBlocking {
        // Blocks the calling thread for the whole network call; the request itself runs on
        // Dispatchers.IO.
        ensureValidToken(forceRefresh)
    }

    // ───────────── Network call ─────────────

    private suspend fun fetchAndStoreToken(): Boolean = withContext(Dispatchers.IO) {
        try {
            val api = ApiClientFactory.retrofitNoLogging
                .create(AppInitApi::class.java)

            val appId = AppConstants.APP_ID?.trim()?.ifEmpty { null } ?: AppConstants.APP_ID
            val request = AppInitRequest(appId = appId)
            val responseWrapper = api.appInit(request)

            // The status match ignores case; any other status returns false and leaves the stored
            // token untouched.
            return@withContext if (responseWrapper.status.equals("success", true)) {
                // A missing appInitData is saved as an empty string, and saveToken's STRICT result
                // decides the return value.
                val tokenValue = responseWrapper.appInitData ?: ""
                TokenManager.saveToken(tokenValue, Role.DEFAULT, TokenManager.ValidationMode.STRICT)
            } else {
                false
            }
        } catch (e: Exception) {
            // Failures are logged as non-fatal and reported as false; the previous token stays
            // stored.
            CrashReporter.logException(e, false)
            return@withContext false
        }
    }


    // ───────────── Public API ─────────────

    /**
     * Fetch a new default-role token if the stored one is missing or expired,
     * or if [forceRefresh] is set. Returns false for non-default roles.
     */
    suspend fun ensureValidToken(forceRefresh: Boolean): Boolean {
        // Checked before locking, so non-default roles never wait on the mutex.
        if (!SessionManager.isDefaultRole()) {
            return false
        }
        authMutex.withLock {
            val existing = TokenManager.getToken(Role.DEFAULT)
            // A blank token needs a refresh by itself, so expiry is only consulted for a non-blank
            // one.
            val isExpired = !existing.isBlank() && TokenManager.isExpired(Role.DEFAULT)
            val needsRefresh = forceRefresh || existing.isBlank() || isExpired
            if (!needsRefresh) return true
            return fetchAndStoreToken()
        }
    }

    /**
     * Synchronously resolve the Authorization header for the given URL.
     * Returns an empty string for URLs outside the platform API.
     */
    @JvmStatic
    @Throws(InterruptedException::class)
    fun resolveAuthorizationHeader(fullUrl: String, httpMethod: String): String {
        // Non-platform URLs get no header and never trigger a fetch.
        if (!isPlatformApiUrl(fullUrl)) return AppConstants.EMPTY_STRING

        val role = SessionManager.currentRole()

        // Admin roles are delegated to AuthHeader instead of the app init token
        if (AuthHeader.isAdminRole(role)) {
            AuthLogger.logStep("AppInitAuthManager.delegate", "using AdminAppAuthManager for role=$role")
            return AuthHeader.buildAuthorization(fullUrl, httpMethod)
        }

        // Default role: check token freshness, fetch if needed
        val currentToken = getStoredToken()
        val isExpired = isTokenExpired()

        // The result is ignored; the header is built from whatever is stored afterwards, which is
        // empty if the fetch failed.
        if ((currentToken.isBlank() || isExpired) && SessionManager.isDefaultRole()) {
            ensureValidTokenBlocking(forceRefresh = false)
        }

        val freshToken = getStoredToken()
        return buildAuthorizationHeader(fullUrl, httpMethod, freshToken)
    }

    @JvmStatic
    fun getStoredToken(): String {
        // Reads the current role's token, not always Role.DEFAULT.
        return TokenManager.getToken(SessionManager.currentRole())
    }

    @JvmStatic
    fun isTokenExpired(): Boolean {
        return TokenManager.isExpired(SessionManager.currentRole())
    }

    /**
     * Returns true if the given URL is a platform API request that needs our auth header.
     *
     * Uses [URL] for host parsing; falls back to matching known hosts when the URL cannot be parsed.
     */
    @JvmStatic
    fun isPlatformApiUrl(fullUrl: String): Boolean {
        try {
            // An unparsable URL goes to the catch and is matched on the whole string instead of
            // the host.
            val host = URL(fullUrl).host.lowercase()
            return host.endsWith("storeplatform.example") || host.endsWith("storeplatform-dev.example")
        } catch (_: Exception) {
            return fullUrl.startsWith(AppConstants.BASE_API_URL, ignoreCase = true) ||
                    fullUrl.startsWith("api.storeplatform.example", ignoreCase = true) ||
                    fullUrl.startsWith("api-nxt.storeplatform.example", ignoreCase = true) ||
                    fullUrl.startsWith("reservation.storeplatform.example", ignoreCase = true)
        }
    }

    /**
     * Forces a fresh token fetch bypassing the valid-token check,
     * then generates a new Authorization header.
     */
    @JvmStatic
    fun refreshAndGetAuthorizationHeader(fullUrl: String, httpMethod: String): String {
        if (!SessionManager.isDefaultRole()) return AppConstants.EMPTY_STRING

        // ensureValidToken takes authMutex itself; the mutex is not reentrant
        val success = runBlocking {
            ensureValidToken(forceRefresh = true)
        }
        if (!success) return AppConstants.EMPTY_STRING

        // Re-reads the just-saved token; it fetches again only if that token is already blank or
        // expired.
        val headerFromToken = resolveAuthorizationHeader(fullUrl, httpMethod)
        if (headerFromToken.isNotEmpty()) return headerFromToken

        // Fall back to the utility header generator
        return try {
            // Reached only when the fresh token yields no header.
            ColorUtils.getAuthorizationHeader(fullUrl, httpMethod)
        } catch (e: Exception) {
            CrashReporter.logException(e, false)
            AppConstants.EMPTY_STRING
        }
    }
}
