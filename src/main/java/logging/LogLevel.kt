/*
 * Two severities for metric log entries.
 */
package logging

/**
 * Severity of a metrics log entry; sent in lower case as the entry's "status".
 */
enum class LogLevel {
    INFO,
    ERROR
}
