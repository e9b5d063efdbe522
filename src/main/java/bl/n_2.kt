package bl

/** String checks the network layer uses. */
object n_2 {
    /** The trimmed text, or null when nothing is left. */
    @JvmStatic fun m(text: String?): String? = text?.trim()?.ifEmpty { null }
    @JvmStatic fun g0(text: String): Boolean = text.isBlank()
    @JvmStatic fun Q(text: String, other: String, ignoreCase: Boolean): Boolean = text.contains(other, ignoreCase)
    @JvmStatic fun O(text: String, prefix: String, ignoreCase: Boolean): Boolean = text.startsWith(prefix, ignoreCase)
    @JvmStatic fun v(text: String, suffix: String, ignoreCase: Boolean): Boolean = text.endsWith(suffix, ignoreCase)
}
