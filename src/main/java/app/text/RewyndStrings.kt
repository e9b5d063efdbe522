package app.text

/** Rewynd widget strings. */
object RewyndStrings {
    /**
     * This is a key, not display text, and it must match its translation entry exactly.
     */
    val textViewAllKey = "module_rewynd_widget_text_view_all"
}
