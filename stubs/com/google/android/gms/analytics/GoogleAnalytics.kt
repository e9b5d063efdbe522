// Stand-in for Google Analytics (needs Google's servers): only the members this app calls.
package com.google.android.gms.analytics

import android.content.Context

class GoogleAnalytics {
    fun newTracker(trackingId: String): Tracker = Tracker()

    companion object {
        // A new object each call, unlike Google's singleton.
        fun getInstance(context: Context): GoogleAnalytics = GoogleAnalytics()
    }
}
