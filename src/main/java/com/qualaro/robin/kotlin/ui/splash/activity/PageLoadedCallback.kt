/*
 * Stores the page JSON on the splash activity, then posts a main-thread call to
 * window.onPageLoaded in the activity's WebView.
 */
package com.qualaro.robin.kotlin.ui.splash.activity

import android.os.Handler
import android.os.Looper
import org.json.JSONObject

internal class PageLoadedCallback(private val activity: SplashActivityKt) : Function1<JSONObject, Unit> {
    override fun invoke(json: JSONObject) { notifyPageLoaded(json) }

    private fun notifyPageLoaded(json: JSONObject) {
        SplashActivityKt.setSplashJson(activity, json)
        // The JSON is stored before the post, so it is saved even if the WebView is gone when the
        // post runs.
        Handler(Looper.getMainLooper()).post { evaluatePageLoaded(activity, json) }
    }

    private fun evaluatePageLoaded(activity: SplashActivityKt, json: JSONObject) {
        val webView = SplashActivityKt.getWebViewFor(activity)
        // If the WebView is null, the call is skipped without any error.
        webView?.evaluateJavascript("window.onPageLoaded($json)", null)
    }
}
