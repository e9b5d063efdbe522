/*
 * Field names that metric payloads use as JSON keys.
 */
package metrics

/**
 * Keys of fields written into metric payloads; [value] is getKey() from Java.
 */
enum class MetricKey(@get:JvmName("getKey") val value: String) {
    RESPONSE_TIME("responseTime"),
    CAUSE_OF_REMOVE("causeOfRemove"),
    CAUSE_OF_CLEAR_CART("causeOfClearCart")
}
