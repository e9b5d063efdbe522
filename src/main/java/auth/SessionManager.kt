package auth

import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.manager.PreferenceManager
import com.qualaro.robin.kotlin.utility.DeveloperModeManager

/**
 * Reads, persists and reconciles the admin auth role.
 */
object SessionManager {

    /**
     * Clears a stored admin or store-admin session that is no longer valid and resets
     * the role to [Role.DEFAULT].
     */
    fun reconcileSession() {
        // Outside preview mode, stored sessions and the saved role are left untouched.
        if (!AppConstants.HAS_PREVIEW_MODE_ENABLED) return

        val lastRole = currentRole()
        // A stored admin role with missing or expired credentials is cleared and set back to
        // DEFAULT, so later header builds stop at the role check.
        if (AuthHeader.isAdminRole(lastRole) && !AuthHeader.isPreviewAdminOrStoreAdmin()) {
            AuthSigner.clearSession(lastRole)
            saveRole(Role.DEFAULT)
        }
    }

    /**
     * Reads the persisted [Role] preference and converts it to a [Role] enum.
     * Uses [Role.DEFAULT] as the fallback.
     *
     * @return The [Role] enum value corresponding to the persisted preference name.
     */
    fun currentRole(): Role {
        // A missing preference reads as DEFAULT, and fromValue maps unrecognised strings to
        // DEFAULT. The key must stay equal to the one used in saveRole.
        val persisted = PreferenceManager.instance
            .getOrDefault("APP INIT AUTH ROLE", Role.DEFAULT.name)
            .toString()
        return Role.fromValue(persisted)
    }

    /**
     * Persists the provided [role] to preferences.
     * @param role The [Role] to save.
     */
    fun saveRole(role: Role) {
        PreferenceManager.instance.put("APP INIT AUTH ROLE", role.name)
    }

    /**
     * Decides whether a fresh app-init auth handshake should be attempted.
     *
     * Only in preview mode. Returns true when [appId] is blank, when an admin login is
     * explicitly requested, or when no valid preview admin or store-admin session exists.
     */
    fun shouldAuthenticate(appId: String, alwaysAuthenticateAdminLogin: Boolean): Boolean {
        if (!AppConstants.HAS_PREVIEW_MODE_ENABLED) return false
        // A blank appId forces the handshake even when a valid admin session exists.
        if (appId.isBlank()) return true
        if (alwaysAuthenticateAdminLogin) return true
        return !AuthHeader.isPreviewAdminOrStoreAdmin()
    }

    /** Syncs the developer mode state and, if asked, reconciles the stored session. */
    fun refreshSession(reconcileSession: Boolean) {
        if (!AppConstants.HAS_PREVIEW_MODE_ENABLED) return

        DeveloperModeManager.syncDeveloperMode()
        DeveloperModeManager.resetIfPreviewMode()
        if (reconcileSession) {
            reconcileSession()
        }
    }

    /** Always false while preview mode is enabled. */
    fun isDefaultRole(): Boolean {
        // Returns false in preview mode even when the stored role is DEFAULT, so
        // AuthRejectionCheck never flags responses in preview mode.
        if (AppConstants.HAS_PREVIEW_MODE_ENABLED) return false
        return currentRole() == Role.DEFAULT
    }
}
