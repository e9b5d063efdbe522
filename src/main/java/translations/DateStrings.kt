/*
 * Holds the translation keys for yesterday and today as fixed strings.
 */
package translations

/** Relative day names shown in place of a date. */
object DateStrings {
    /**
     * These are keys, not display text. They must match their translation entries exactly.
     */
    val yesterday = "static_key_yesterday"
    val today = "static_key_today"
}
