// Stand-in for the WebEngage SDK (needs WebEngage's servers): only the members this app calls.
package com.webengage.sdk.android.callbacks

import android.content.Context

abstract class StateChangeCallbacks {
    open fun onAnonymousIdChanged(context: Context?, anonymousUserID: String?) {}
}
