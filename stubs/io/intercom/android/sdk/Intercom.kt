// Stand-in for the Intercom SDK (needs Intercom's servers): only the members this app calls.
package io.intercom.android.sdk

import android.app.Application

object Intercom {
    /**
     * Sets up nothing, unlike Intercom.
     */
    fun initialize(application: Application, apiKey: String, appId: String) {}
}
