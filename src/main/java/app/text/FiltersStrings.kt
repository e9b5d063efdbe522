package app.text

/** Filters page strings. */
object FiltersStrings {
    /**
     * This is a key, not display text, and it must match its translation entry exactly.
     */
    val resetButtonKey = "filters_page_button_reset"
}
