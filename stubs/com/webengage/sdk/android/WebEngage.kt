// Stand-in for the WebEngage SDK (needs WebEngage's servers): only the members this app calls.
package com.webengage.sdk.android

import com.webengage.sdk.android.callbacks.StateChangeCallbacks

class WebEngage {
    companion object {
        fun get(): AbstractWebEngage = object : AbstractWebEngage() {}

        fun registerStateChangeCallback(callbacks: StateChangeCallbacks) {}
    }
}
