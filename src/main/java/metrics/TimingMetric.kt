/*
 * Duration kinds used to build timer names. An action "Cart" with LOADING_TIME names the timer
 * "CartLoadingTime".
 */
package metrics

/**
 * Kind of duration a timer measures; [value] (getMetricName() from Java) is appended to the action
 * name to name the timer.
 */
enum class TimingMetric(@get:JvmName("getMetricName") val value: String) {
    LOADING_TIME("LoadingTime"),
    RESPONSE_TIME("ResponseTime"),
    PARSING_TIME("ParsingTime")
}
