/*
 * Names the metrics streams a log entry can be filed under, one constant per stream.
 */
package tracking

/**
 * Stream a metrics log entry is filed under.
 */
enum class TrackerType {
    API_TRACKER,
    ERROR_TRACKER,
    PERFORMANCE_METRICS,
    BUSINESS_METRICS,
    SHOPIFY_SDK
}
