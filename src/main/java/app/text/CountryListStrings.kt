package app.text

/** Country list page. */
object CountryListStrings {
    /**
     * This is a key, not display text, and it must match its translation entry exactly.
     */
    val countryListTitleKey = "country_list_page_title"
}
