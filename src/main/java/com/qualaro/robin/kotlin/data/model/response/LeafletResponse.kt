package com.qualaro.robin.kotlin.data.model.response

/** A leaflet (price testing) device as the backend holds it: its id, the token that updates it, its language. */
data class LeafletResponse(val id: String? = null, val token: String? = null, val language: String? = null)
