/*
 * Turns app events into WebEngage tracker calls. logEvent and trackEvent first flatten their JSON
 * properties through toEventMap and toEventValue, which recurse into nested objects and arrays.
 * onCartCleared builds its map directly. Every path ends in send, which trims the name, checks
 * AppConfig.webEngageEnabled on each call, and logs a tracker exception through MyApplicationKt,
 * so a failing event never reaches the caller.
 */
package com.qualaro.utils

import android.app.Activity
import android.content.Context
import com.qualaro.model.AppConfig
import com.qualaro.robin.kotlin.MyApplicationKt
import org.json.JSONArray
import org.json.JSONObject
import webengage.WebEngageTracker

/**
 * Screen and widget events of the app, sent through the app's WebEngage tracker when the store
 * has WebEngage on. Without it nothing is sent.
 */
object AnalyticsUtils {

    /** An event with its properties, for example "view_subcollection" with {"Name": title}. */
    fun logEvent(eventName: String, properties: JSONObject?, context: Context?) {
        send(eventName, toEventMap(properties))
    }

    /** A click or action on a screen, for example "<widget> Clicked" with its type and value. */
    fun trackEvent(eventName: String, properties: JSONObject?, activity: Activity?) {
        send(eventName, toEventMap(properties))
    }

    /** The cart was emptied (for example on logout): a cart update down to zero items. */
    fun onCartCleared(context: Context?) {
        // Checked here as well as in send, so the map is not built at all while WebEngage is off.
        if (!AppConfig.webEngageEnabled) return
        val properties = HashMap<String, Any>()
        properties[WebEngageTracker.totalItemsKey] = 0
        properties[WebEngageTracker.numberOfProductsKey] = 0
        send(WebEngageTracker.cartUpdatedEvent, properties)
    }

    internal fun send(eventName: String, properties: HashMap<String, Any>) {
        // A name that is blank after trimming, e.g. "  ", is dropped, as is every event while
        // WebEngage is off.
        val name = eventName.trim()
        if (name.isEmpty() || !AppConfig.webEngageEnabled) return
        try {
            WebEngageTracker.trackEvent(name, properties)
        } catch (e: Exception) {
            MyApplicationKt.logException(e, false)
        }
    }

    /**
     * The JSON properties as the map trackers take: JSON null values are left out, nested
     * objects and arrays become maps and lists.
     */
    internal fun toEventMap(json: JSONObject?): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        if (json == null) return map
        val keys = json.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            // A key whose value maps to null, e.g. {"a": null}, is skipped, so the resulting map
            // never holds null values.
            toEventValue(json.opt(key))?.let { map[key] = it }
        }
        return map
    }

    private fun toEventValue(value: Any?): Any? = when (value) {
        null, JSONObject.NULL -> null
        is JSONObject -> toEventMap(value)
        is JSONArray -> (0 until value.length()).mapNotNull { toEventValue(value.opt(it)) }
        else -> value
    }
}
