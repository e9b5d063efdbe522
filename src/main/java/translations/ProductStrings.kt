package translations

/** Product labels. */
object ProductStrings {
    /**
     * Title of a product's only, default variant. This is a key, not display text, and it must
     * match its translation entry exactly.
     */
    val defaultTitle = "def_key_default_title"
}
