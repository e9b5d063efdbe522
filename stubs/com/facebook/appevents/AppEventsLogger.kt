// Stand-in for the Facebook SDK (needs Facebook's servers): only the members this app calls.
package com.facebook.appevents

import android.app.Application

class AppEventsLogger {
    companion object {
        /**
         * Logs nothing, unlike Facebook's app activation event.
         */
        fun activateApp(application: Application) {}
    }
}
