// Stand-in for the WebEngage SDK (needs WebEngage's servers): only the members this app calls.
package com.webengage.sdk.android

class Analytics {
    fun screenNavigated(screenName: String) {}

    fun screenNavigated(screenName: String, screenData: Map<String, Any>) {}

    fun track(eventName: String, attributes: Map<String, Any>) {}
}
