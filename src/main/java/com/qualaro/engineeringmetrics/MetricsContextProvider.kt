/*
 * Keeps one application-wide context for the metrics code.
 */
package com.qualaro.engineeringmetrics

import android.content.Context

/**
 * The application context the metrics were initialised with. getContext throws until
 * EngineeringMetricsHolder.initialize has run.
 */
object MetricsContextProvider {
    private lateinit var context: Context

    internal fun setContext(context: Context) {
        // Keeping the application context rather than the one passed in avoids holding an activity
        // past its life.
        this.context = context.applicationContext
    }

    fun getContext(): Context = context
}
