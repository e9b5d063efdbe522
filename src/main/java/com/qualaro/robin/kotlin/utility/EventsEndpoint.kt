package com.qualaro.robin.kotlin.utility

import com.qualaro.model.AppConstants

/**
 * Full URL of the events API endpoint.
 */
object EventsEndpoint {
    /**
     * Read once, on first use of this object; only this object can reassign it.
     */
    var eventsUrl = AppConstants.BASE_API_URL + "/api/v1/events"
        private set
}
