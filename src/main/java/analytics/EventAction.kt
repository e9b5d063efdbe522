/*
 * A fixed set of action names that log entries and timings are tagged with; each constant's string
 * is the camel-case form of its name.
 */
package analytics

/**
 * Action a log entry or timing belongs to. [value] is the action's name (Java reads it as
 * getEventName()); timings append a metric name to it, e.g. "storeData" + "ResponseTime".
 */
enum class EventAction(@get:JvmName("getEventName") val value: String) {
    STORE_DATA("storeData"),
    REFRESH_CART("refreshCart"),
    PRODUCT_DETAIL("productDetail"),
    LOGIN("login"),
    LOGIN_COUNTRY("loginCountry"),
    REGISTER("register"),
    REGISTER_PHONE_CODE("registerPhoneCode"),
    NOTIFICATIONS("notifications")
}
