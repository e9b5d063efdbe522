/*
 * Sends a push event through notificationClickEventCoroutine, but only after checking that an
 * events server is configured. Nothing is queued: with no server the event is dropped, and a
 * failed send is only logged.
 */
package sd

import com.qualaro.model.AppConfig
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.ui.splash.activity.notificationClickEventCoroutine

/**
 * Sends push events to the store's in-house events server. Call it from a background coroutine;
 * failures are reported and never thrown to the caller.
 */
object PushEventTracker {

    suspend fun track(event: PushEvent) {
        // Without an events server there is nowhere to send it.
        if (AppConfig.inHouseEventsBaseUrl.isNullOrBlank()) return
        try {
            notificationClickEventCoroutine(event.toEventRequest())
        } catch (e: Exception) {
            MyApplicationKt.logException(e, false)
        }
    }
}
