/*
 * Turns log calls into JSON entries and posts them to the events endpoint through one unbounded
 * channel, drained by a single IO coroutine. log builds each entry on top of
 * MetricsCollector.newEntry. sendEvent converts the entry from org.json to a Gson JsonObject and
 * queues it without blocking, and the drain loop calls the Retrofit API one entry at a time.
 * MetricsLogger feeds its timings into the same log path.
 */
package com.qualaro.engineeringmetrics

import android.os.SystemClock
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.qualaro.logging.network.EventApiInterface
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.utility.EventsEndpoint
import common.StringPair
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import logging.CheckoutSource
import logging.LogLevel
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import telemetry.RequestType
import tracking.TrackerType
import java.util.concurrent.ConcurrentHashMap

/**
 * The app's engineering metrics: log entries and timings, each posted in the background to the
 * events API in the order logged. A failed post is printed and dropped.
 */
object EngineeringMetrics {

    @JvmField
    val metricsLogger = MetricsLogger()

    val logger: MetricsLogger get() = metricsLogger

    /**
     * Must stay declared above outbox, whose initializer launches into this scope. SupervisorJob
     * keeps one failed child from cancelling the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Built on the first post, so the base URL constant is read only at that point.
     */
    private val api: EventApiInterface by lazy {
        Retrofit.Builder()
            .baseUrl(AppConstants.BASE_API_URL + "/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(EventApiInterface::class.java)
    }

    fun setActive(active: Boolean) {
        MetricsCollector.active = active
    }

    /**
     * Sends one entry: the common fields, [message], the level as "status", the tracker, and
     * [data] under [dataKey].
     */
    fun log(message: String, data: JSONObject, level: LogLevel, tracker: TrackerType, dataKey: String = "data") {
        // Example: LogLevel.ERROR is sent as status "error"; the data object is nested whole under
        // dataKey.
        sendEvent(
            MetricsCollector.newEntry()
                .put("message", message)
                .put("status", level.name.lowercase())
                .put("tracker", tracker.name)
                .put(dataKey, data)
        )
    }

    fun logEvent(message: String, data: JSONObject, level: LogLevel, tracker: TrackerType) {
        log(message, data, level, tracker)
    }

    /**
     * Logs a request that came back as a failure: the URL and payload of [request] and the
     * response body.
     */
    fun logEvent(type: RequestType, request: StringPair<String, String>, response: String) {
        log(
            type.name,
            JSONObject().put("url", request.first).put("payload", request.second).put("response", response),
            LogLevel.ERROR,
            TrackerType.API_TRACKER
        )
    }

    fun trackWidgetClick(screen: CheckoutSource, widgetType: String) {
        log(
            "widgetClick",
            JSONObject().put("screenName", screen.value).put("widgetType", widgetType),
            LogLevel.INFO,
            TrackerType.BUSINESS_METRICS
        )
    }

    /**
     * Posts [entry] as it is.
     */
    fun sendEvent(entry: JSONObject) {
        // The string round trip converts org.json into Gson's tree; trySend on an unlimited
        // channel does not suspend, so this never waits for a post.
        outbox.trySend(JsonParser.parseString(entry.toString()).asJsonObject)
    }

    /** Entries waiting to be posted; one coroutine posts them one at a time, in the order sent. */
    private val outbox = Channel<JsonObject>(Channel.UNLIMITED).also { queue ->
        scope.launch {
            // Each post waits for the previous one, so entries reach the API in queue order and a
            // slow post delays the rest.
            for (body in queue) {
                try {
                    api.trackEvent(EventsEndpoint.eventsUrl, body)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Timers keyed by screen and name. Stopping logs the elapsed milliseconds under
     * PERFORMANCE_METRICS; stopping a timer that is not running logs nothing.
     */
    class MetricsLogger internal constructor() {
        /**
         * Keys are the screen value and the name joined by ":"; a second start with the same key
         * overwrites the first start time.
         */
        private val startTimes = ConcurrentHashMap<String, Long>()

        @JvmName("startTiming")
        fun start(screen: CheckoutSource, name: String) {
            startTimes[screen.value + ":" + name] = SystemClock.elapsedRealtime()
        }

        @JvmName("stopTiming")
        fun stop(screen: CheckoutSource, name: String) {
            // remove makes each start count once: a second stop for the same key finds nothing and
            // logs nothing.
            val startedAt = startTimes.remove(screen.value + ":" + name) ?: return
            // Example: started at 1000 and stopped at 1250 on elapsedRealtime gives a duration of
            // 250. That clock keeps counting during sleep and ignores wall-clock changes.
            log(
                name,
                JSONObject()
                    .put("screenName", screen.value)
                    .put("name", name)
                    .put("duration", SystemClock.elapsedRealtime() - startedAt),
                LogLevel.INFO,
                TrackerType.PERFORMANCE_METRICS
            )
        }

        fun logMetricEvent(message: String, data: JSONObject, level: LogLevel, tracker: TrackerType, dataKey: String) {
            log(message, data, level, tracker, dataKey)
        }
    }
}
