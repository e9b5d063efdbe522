/*
 * Holds the translation keys for the notifications page title and its empty-state alert.
 */
package app.text

/** Notifications page strings. */
object NotificationsStrings {
    val pageTitleKey = "notifications_page_title"
    val emptyTitleKey = "notifications_alert_title_empty_notifications"
    val emptyMessageKey = "notification_alert_msg_empty_notifications"
}
