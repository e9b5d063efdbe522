/*
 * Tags logged request/response pairs by kind; API_REQUEST is the only kind.
 */
package telemetry

/**
 * Kind of request a logged request/response pair comes from.
 */
enum class RequestType {
    API_REQUEST
}
