/*
 * Copies the app's start-up values into the shared metrics singletons: the context goes to
 * MetricsContextProvider, and the app and user fields go to MetricsCollector, which stamps them on
 * every later entry.
 */
package com.qualaro.engineeringmetrics

import android.content.Context

/**
 * Set-up of the metrics, called once from the application's onCreate.
 */
object EngineeringMetricsHolder {
    fun initialize(
        context: Context,
        appId: String,
        previewMode: Boolean,
        appVersion: String,
        schemaVersion: String,
        userEmail: String?
    ) {
        MetricsContextProvider.setContext(context)
        MetricsCollector.appId = appId
        MetricsCollector.previewMode = previewMode
        MetricsCollector.appVersion = appVersion
        MetricsCollector.schemaVersion = schemaVersion
        // A null email is stored as the empty string, so entries never carry null here.
        MetricsCollector.userEmail = userEmail.orEmpty()
    }
}
