// Stand-in for the Firebase SDK (needs Firebase's servers): only the members this app calls.
package com.google.firebase.analytics

import android.content.Context

class FirebaseAnalytics {
    companion object {
        fun getInstance(context: Context): FirebaseAnalytics = FirebaseAnalytics()
    }
}
