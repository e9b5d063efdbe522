package auth

import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.utility.AppInitAuthManager
import com.qualaro.robin.kotlin.utility.DeveloperModeManager

/**
 * Builds the admin Authorization header and answers preview-admin session checks.
 */
object AuthHeader {

    /**
     * Returns "Auth <ivHex>:<ciphertextHex>" for an admin or store-admin request to a backend URL.
     * Every other case returns an empty string, meaning no header was built.
     */
    @JvmStatic
    fun buildAuthorization(url: String, method: String): String {
        AuthLogger.logStep("header.start", "url=$url method=$method")

        // A URL that fails this check never gets the header, whatever the stored role.
        if (!AppInitAuthManager.isPlatformApiUrl(url)) {
            AuthLogger.logFailure("header", "not a qualaro backend url")
            return AppConstants.EMPTY_STRING
        }

        val role = SessionManager.currentRole()
        AuthLogger.logStep("header.role", role.name)
        if (!isAdminRole(role)) {
            AuthLogger.logFailure("header", "role not admin/store_admin")
            return AppConstants.EMPTY_STRING
        }

        // The key is resolved per role, and in preview mode a registered preview source may supply
        // it.
        val masterKey = RoleKeyProvider.resolveKey(role)
        AuthLogger.logStep("header.masterKeyUtf8", masterKey)
        val plaintext = AuthSigner.buildHeader(url, method, role, masterKey)

        // buildHeader returns "" on any failure, so this one check covers expired sessions,
        // missing credentials, unparsable paths, signing errors and encryption errors.
        if (plaintext.isBlank()) {
            AuthLogger.logFailure("header", "encrypted authorization is blank")
            return AppConstants.EMPTY_STRING
        }

        val result = "Auth $plaintext"
        AuthLogger.logStep("header.result.Authorization", result)
        return result
    }

    /** Admin or store-admin — used to decide whether the auth header should be attempted. */
    @JvmStatic
    fun isAdminRole(role: Role): Boolean {
        return role == Role.ADMIN || role == Role.STORE_ADMIN
    }

    /**
     * True when preview mode is enabled and there is a valid admin session.
     */
    @JvmStatic
    fun isPreviewAdmin(): Boolean {
        // All three must hold: the preview flag, a stored role of ADMIN, and complete credentials
        // that are not expired.
        if (!AppConstants.HAS_PREVIEW_MODE_ENABLED) return false
        if (SessionManager.currentRole() != Role.ADMIN) return false
        return AuthSigner.hasValidCredentials(Role.ADMIN) &&
                !AuthSigner.isSessionExpired(Role.ADMIN)
    }

    /**
     * True when preview mode is enabled and there is a valid admin or store-admin session.
     */
    @JvmStatic
    fun isPreviewAdminOrStoreAdmin(): Boolean {
        return isPreviewAdmin() || isPreviewStoreAdmin()
    }

    /**
     * True when preview mode is enabled and there is a valid store-admin session.
     */
    @JvmStatic
    fun isPreviewStoreAdmin(): Boolean {
        if (!AppConstants.HAS_PREVIEW_MODE_ENABLED) return false
        if (SessionManager.currentRole() != Role.STORE_ADMIN) return false
        return AuthSigner.hasValidCredentials(Role.STORE_ADMIN) &&
                !AuthSigner.isSessionExpired(Role.STORE_ADMIN)
    }

    /**
     * True when preview mode is enabled and a preview admin is active with developer mode
     * turned on.
     */
    @JvmStatic
    fun isDebugToolsEnabled(): Boolean {
        if (!AppConstants.HAS_PREVIEW_MODE_ENABLED) return false
        // Only the ADMIN role qualifies; a store-admin session never enables debug tools.
        return isPreviewAdmin() && DeveloperModeManager.isStoredDeveloperModeFlag()
    }
}
