/*
 * Records whether in-house events are on and, when they are, fetches the Firebase push token,
 * stores it and posts it to the events server. register returns before the token arrives. Storing
 * the token and calling the server both happen in the completion listener, and the server call
 * runs on an IO coroutine. registerToken can also be called on its own with a token that is
 * already known.
 */
package rd

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.manager.PreferenceManager
import eventapi.EventApiProvider
import events.NotificationRegisterRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Records this device for the store's in-house push events. In-house events are on when the
 * store configures an events server; the device is then known by its FCM registration token.
 * Both are kept in preferences ("IN HOUSE ENABLED", "FCM DEVICE ID") for the push click tracking.
 */
object DeviceRegistry {

    fun register(context: Context) {
        // A null or blank base URL means off. The flag is written in both cases, so a store that
        // drops its events server turns it off on the next call.
        val inHouseEnabled = !AppConfig.inHouseEventsBaseUrl.isNullOrBlank()
        PreferenceManager.put("IN HOUSE ENABLED", inHouseEnabled)
        if (!inHouseEnabled) return
        try {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task: Task<String> ->
                if (!task.isSuccessful) return@addOnCompleteListener
                val token = task.result
                // A failed task or an empty token leaves the stored device id unchanged and
                // registers nothing.
                if (!token.isNullOrEmpty()) {
                    PreferenceManager.put("FCM DEVICE ID", token)
                    // This is a new scope bound to no lifecycle, so the request carries on after
                    // the screen that called register is gone.
                    CoroutineScope(Dispatchers.IO).launch { registerToken(token) }
                }
            }
        } catch (e: Exception) {
            // Without Firebase the device keeps any id it had; push clicks are then not tracked.
            e.printStackTrace()
        }
    }

    /** Registers the device, known by its push [token], with the events server; failures are reported, never thrown. */
    suspend fun registerToken(token: String) {
        try {
            val url = "${AppConfig.inHouseEventsBaseUrl}/api/devices/register"
            EventApiProvider.getApi().notificationRegister(url, NotificationRegisterRequest(AppConstants.APP_ID, token, token))
        } catch (e: Exception) {
            // The error is logged, not rethrown, so the coroutine launched by register ends
            // quietly.
            MyApplicationKt.logException(e, false)
        }
    }
}
