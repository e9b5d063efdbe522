/*
 * Holds the translation keys used on the saved-address screens.
 */
package app.text

/** Saved address management. */
object AddressStrings {
    val removeAddressAlertKey = "address_page_alert_remove_address"
    val pageTitleKey = "my_address_page_title"
}
