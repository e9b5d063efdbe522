/*
 * Four plain constants for a request's state: INITIATED, PROCESSING, COMPLETED, FAILURE.
 */
package app.state

enum class RequestState {
    INITIATED,
    PROCESSING,
    COMPLETED,
    FAILURE
}
