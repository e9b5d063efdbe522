/*
 * Holds the translation keys for choosing items to reorder, including the minimum-selection
 * message.
 */
package app.text

/** Reorder selection strings. */
object ReorderStrings {
    val pageTitleKey = "reorder_page_select_items_page_title"
    val minimumReorderMessageKey = "reorder_page_select_minimum_reorder_products_message"
    val selectAllButtonKey = "reorder_page_button_selectall_text"
}
