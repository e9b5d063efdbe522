package auth

/**
 * Override source for the AES master key, consulted only in preview mode.
 */
fun interface PreviewKeySource {
    /**
     * @return The resolved AES master key for [role], or null if unavailable.
     */
    fun keyFor(role: Role): String?
}
