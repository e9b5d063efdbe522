package app.text

/** Translation keys shared by every page. */
object GlobalTranslationKeys {
    /**
     * This is a key, not display text, and it must match its translation entry exactly.
     */
    val retry = "static_key_retry"
}
