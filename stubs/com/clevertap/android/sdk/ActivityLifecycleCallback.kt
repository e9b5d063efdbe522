// Stand-in for the CleverTap SDK (needs CleverTap's servers): only the members this app calls.
package com.clevertap.android.sdk

import android.app.Application

/**
 * Registers nothing, unlike CleverTap, which hooks the application's activity lifecycle.
 */
object ActivityLifecycleCallback {
    fun register(application: Application) {}
}
