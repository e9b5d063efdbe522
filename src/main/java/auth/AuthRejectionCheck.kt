package auth

import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.utility.AppInitAuthManager

/**
 * Decides whether an HTTP error response counts as an authentication rejection.
 *
 * Not a rejection when:
 *   - Not a 401/403 response
 *   - Preview mode is active
 *   - Developer mode is enabled
 *   - Not a Qualaro backend URL
 *   - Not in the DEFAULT role
 *   - This is the app-init call
 */
object AuthRejectionCheck {

    /**
     * Only 401 and 403 can count. The app-init path is excluded when it appears anywhere in the
     * URL, in any letter case.
     */
    @JvmStatic
    fun isAuthRejected(responseCode: Int, url: String): Boolean {
        if (responseCode != 401 && responseCode != 403) return false
        if (AppConstants.HAS_PREVIEW_MODE_ENABLED) return false
        if (AppConfig.developerModeEnabled) return false
        if (!AppInitAuthManager.isPlatformApiUrl(url)) return false
        if (!SessionManager.isDefaultRole()) return false
        return !url.contains("/api/storefront/app-init", ignoreCase = true)
    }
}
