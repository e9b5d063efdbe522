/*
 * When the splash WebView finishes loading, reads the switched geolocation zip and country codes
 * from preferences and calls the page's window.onPageLoaded with the JSON. Location fields are
 * added only when both codes are present. The injection is posted to the main looper, because
 * WebView calls must run on that thread.
 */
package com.qualaro.robin.kotlin.ui.splash.activity

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import android.webkit.WebViewClient
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.manager.PreferenceManager
import org.json.JSONObject

internal class GeoLocationWebViewClient(
    private val json: JSONObject,
    private val webView: WebView,
    private val activity: SplashActivityKt
) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)

        // A missing preference falls back to the empty string, which later skips the location
        // fields.
        val zipcode = PreferenceManager.getOrDefault(
            "GEO LOCATION SWITCHED ZIP CODE",
            AppConstants.EMPTY_STRING
        ).toString()

        val countryCode = PreferenceManager.getOrDefault(
            "GEO LOCATION SWITCHED COUNTRY CODE",
            AppConstants.EMPTY_STRING
        ).toString()

        Handler(Looper.getMainLooper()).post { injectGeoLocation(zipcode, countryCode, json, webView, activity) }
    }

    private fun injectGeoLocation(
        zipcode: String,
        countryCode: String,
        input: JSONObject,
        webView: WebView,
        activity: SplashActivityKt
    ) {
        // Both codes are required. For example, zip 10001 with an empty country code sends the
        // JSON without location fields.
        if (zipcode.isNotEmpty() && countryCode.isNotEmpty()) {
            // These puts change the JSON passed to the constructor, so a later page load
            // overwrites the same keys.
            input.put("zipcode", zipcode)
            input.put("countryCode", countryCode)
            input.put("isRefreshEnabled", SplashActivityKt.isMultiGeoValidFor(activity))
        }
        // The JSON's toString output is placed directly into the script as a JavaScript object
        // literal, and no result callback is registered.
        webView.evaluateJavascript("window.onPageLoaded($input)", null)
    }
}
