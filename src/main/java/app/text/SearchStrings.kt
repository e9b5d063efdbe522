/*
 * Holds the translation keys for the search box, its result sections, empty-result alerts, saved
 * searches, and sort and filter buttons.
 */
package app.text

/** Search page and saved-search strings. */
object SearchStrings {
    /**
     * This key carries the def_key_ prefix also used by the discount format keys in CommonStrings.
     */
    val searchBoxHintKey = "def_key_searchbox_hint"
    val voiceNotSupportedAlertKey = "search_page_alert_voice_feature_not_support"
    /**
     * One title key for each search result section: keywords, products, collections, recent
     * searches, and subscribed alerts.
     */
    val keywordsSectionTitleKey = "search_page_section_title_keywords"
    val productsSectionTitleKey = "search_page_section_title_products"
    val collectionsSectionTitleKey = "search_page_section_title_collections"
    val recentSectionTitleKey = "search_page_section_title_recent"
    val subscribedAlertsSectionTitleKey = "search_page_section_title_subscribed_alerts"
    /**
     * Title and message for the alert shown when a search finds no products.
     */
    val noProductFoundTitleKey = "search_page_alert_no_product_found_title"
    val noProductFoundMessageKey = "search_page_alert_no_product_found_message"
    /**
     * The private keys here cannot be read outside this object.
     */
    private val noProductFoundButtonTitleKey = "search_page_alert_no_product_found_button_tile"
    val savedSearchEmptyMessageKey = "search_page_saved_search_empty_results_notify_message"
    private val savedSearchEmptyTitleKey = "search_page_saved_search_empty_results_notify_title"
    val sortButtonTitleKey = "search_results_sort_button_title"
    val filterButtonKey = "search_results_button_filter"
    /**
     * Message asking the user to log in before subscribing to a keyword.
     */
    val loginPromptKeywordKey = "prompt_login_message_for_subscribe_keyword"
    val showMoreKey = "search_page_show_more"
    val alertSortTitleKey = "search_page_alert_sort_title"
}
