/*
 * Clears the user email that the metrics collector attaches to its entries; the context argument
 * is not used.
 */
package session

import android.content.Context
import com.qualaro.engineeringmetrics.MetricsCollector

/**
 * The user side of the metrics session.
 */
object SessionTracker {
    /**
     * Called on logout: later metrics entries carry no user email.
     */
    @Suppress("UNUSED_PARAMETER")
    fun reset(context: Context) {
        MetricsCollector.userEmail = ""
    }
}
