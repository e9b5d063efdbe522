// Stand-in for the WebEngage SDK (needs WebEngage's servers): only the members this app calls.
package com.webengage.sdk.android

import com.webengage.sdk.android.callbacks.StateChangeCallbacks

class WebEngage {
    companion object {
        private val instance = object : AbstractWebEngage() {}

        fun get(): AbstractWebEngage = instance

        /**
         * Never calls callbacks, unlike WebEngage.
         */
        fun registerStateChangeCallback(callbacks: StateChangeCallbacks) {}
    }
}
