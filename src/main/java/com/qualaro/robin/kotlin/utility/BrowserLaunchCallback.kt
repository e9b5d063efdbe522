/*
 * Handles a cart request's result by opening BrowserActivity on success and logging an API event
 * either way. The intent carries the url from the response's data object, a fixed isOcc flag and a
 * translated checkout title as screenName. The constructor's pageName, apiName and params go
 * unchanged into each log call.
 */
package com.qualaro.robin.kotlin.utility

import android.content.Context
import android.content.Intent
import api.CartCallback
import com.qualaro.model.AppConstants
import com.qualaro.robin.R
import com.qualaro.robin.activity.BrowserActivity
import com.qualaro.utils.TranslationUtils
import logging.LogLevel
import org.json.JSONException
import org.json.JSONObject
import text.AppText
import tracking.TrackerType

class BrowserLaunchCallback(
    private val context: Context,
    private val pageName: String,
    private val apiName: String,
    private val params: JSONObject,
) : CartCallback<JSONObject> {

    override fun onError(errorMessage: String) {
        // Changes the params object itself, so the message stays in it for any later log made from
        // this same instance.
        params.put("message", errorMessage)
        DatadogLogs.logEvent(pageName, apiName, params, LogLevel.ERROR, TrackerType.API_TRACKER)
    }

    override fun onSuccess(response: JSONObject?) {
        val intent = Intent(context, BrowserActivity::class.java)
        // A null response does nothing: nothing is logged and nothing is launched.
        if (response != null) {
            try {
                // Without a data key no url extra is set. A data value that is not an object
                // throws JSONException, which skips both the log and the launch.
                if (response.has("data")) {
                    val dataObj = response.getJSONObject("data")
                    val url = dataObj.optString("url", AppConstants.EMPTY_STRING)
                    intent.putExtra("url", url)
                }
                intent.putExtra("isOcc", true)
                intent.putExtra("screenName", TranslationUtils.translate(AppText.checkoutButtonTitleKey(), context.resources.getString(R.string.checkout_button_title)))

                DatadogLogs.logEvent(pageName, apiName, params, LogLevel.INFO, TrackerType.API_TRACKER)
                context.startActivity(intent)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }
}
