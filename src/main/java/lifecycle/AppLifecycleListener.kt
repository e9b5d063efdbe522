/*
 * Lifecycle observer that writes session-log entries on every app foreground and background
 * switch. Each entry carries the event name and the current session id from AppConfig.
 */
package lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.qualaro.model.AppConfig
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.utility.DatadogLogs
import org.json.JSONObject

/**
 * Observes the whole process (ProcessLifecycleOwner) and writes an entry to the session log each
 * time the app comes to the foreground or goes to the background.
 */
class AppLifecycleListener : DefaultLifecycleObserver {

    /**
     * With ProcessLifecycleOwner, onStart fires when the first activity starts, not for each
     * activity.
     */
    override fun onStart(owner: LifecycleOwner) {
        logTransition("APP_FOREGROUND")
    }

    /**
     * Fires after the last activity stops. ProcessLifecycleOwner dispatches it after a short
     * delay.
     */
    override fun onStop(owner: LifecycleOwner) {
        logTransition("APP_BACKGROUND")
    }

    /**
     * Any exception from building the JSON or sending it is printed and swallowed, so logging
     * never breaks lifecycle dispatch.
     */
    private fun logTransition(eventName: String) {
        try {
            val data = JSONObject().apply {
                put("eventName", eventName)
                // The session id is read at each event, so a changed AppConfig.sessionId shows up
                // in the next entry.
                put("sessionId", AppConfig.sessionId)
            }
            DatadogLogs.logSession(MyApplicationKt.getApplicationInstance(), data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
