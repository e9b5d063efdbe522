// Stand-in for Google Analytics (needs Google's servers): only the members this app calls.
package com.google.android.gms.analytics

class Tracker {
    /**
     * Tracks nothing, unlike Google Analytics' automatic screen tracking.
     */
    fun enableAutoActivityTracking(enabled: Boolean) {}
}
