package events

/**
 * The body of an in-house event, as EventApiInterface.trackEvent posts it.
 */
typealias EventRequest = TrackEventRequest
