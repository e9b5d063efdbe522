package auth

import com.qualaro.model.AppConstants

/**
 * Resolves the AES master key string for a given role.
 *
 * With preview mode enabled, a registered [PreviewKeySource] takes precedence when it
 * returns a non-blank key; otherwise the default key for the role is used.
 */
object RoleKeyProvider {

    /** The registered preview key source; null uses the default key. */
    @Volatile
    var overrideSource: PreviewKeySource? = null

    /**
     * Outside preview mode the default key is always used. In preview mode, a null or blank
     * preview key also falls back to the default.
     */
    fun resolveKey(role: Role): String {
        if (AppConstants.HAS_PREVIEW_MODE_ENABLED) {
            val preview = overrideSource?.keyFor(role)
            if (!preview.isNullOrBlank()) return preview
        }
        return DefaultMasterKeySource.keyFor(role)
    }
}
