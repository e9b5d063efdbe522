/*
 * Keeps the values every metrics entry carries as singleton state, which EngineeringMetricsHolder
 * and setSessionId write and newEntry copies into a fresh JSON object.
 */
package com.qualaro.engineeringmetrics

import org.json.JSONObject

/**
 * Holds the app, user and session fields that every metrics entry carries.
 */
object MetricsCollector {
    internal var appId = ""
    internal var previewMode = false
    internal var appVersion = ""
    internal var schemaVersion = ""
    internal var userEmail = ""
    private var currentSessionId = ""

    /** True while the app is in the foreground. */
    @Volatile
    internal var active = false

    fun setSessionId(sessionId: String?) {
        // A null id is stored as the empty string, so sessionId in an entry is always text.
        currentSessionId = sessionId.orEmpty()
    }

    /**
     * Builds a new object on each call from the fields' values at that moment, with the time in
     * epoch milliseconds, so a value changed later shows only in later entries.
     */
    internal fun newEntry(): JSONObject = JSONObject()
        .put("appId", appId)
        .put("previewMode", previewMode)
        .put("appVersion", appVersion)
        .put("schemaVersion", schemaVersion)
        .put("platform", "ANDROID")
        .put("userEmail", userEmail)
        .put("sessionId", currentSessionId)
        .put("appActive", active)
        .put("timestamp", System.currentTimeMillis())
}
