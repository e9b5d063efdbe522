// Stand-in for the WebEngage SDK (needs WebEngage's servers): only the members this app calls.
package com.webengage.sdk.android

class Analytics {
    /** The screens navigated to, with their data, and the events tracked, in order. */
    val screens = mutableListOf<Pair<String, Map<String, Any>?>>()
    val events = mutableListOf<Pair<String, Map<String, Any>>>()

    fun screenNavigated(screenName: String) {
        screens.add(screenName to null)
    }

    fun screenNavigated(screenName: String, screenData: Map<String, Any>) {
        screens.add(screenName to screenData)
    }

    /**
     * Kept in events, never sent as WebEngage would.
     */
    fun track(eventName: String, attributes: Map<String, Any>) {
        events.add(eventName to attributes)
    }
}
