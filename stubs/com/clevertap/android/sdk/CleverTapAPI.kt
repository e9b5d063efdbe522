// Stand-in for the CleverTap SDK (needs CleverTap's servers): only the members this app calls.
package com.clevertap.android.sdk

import android.content.Context
import com.clevertap.android.sdk.pushnotification.CTPushNotificationListener

class CleverTapAPI {
    fun setCTPushNotificationListener(listener: CTPushNotificationListener) {}

    fun pushFcmRegistrationId(fcmId: String, register: Boolean) {}

    fun pushEvent(eventName: String) {}

    fun pushEvent(eventName: String, eventActions: Map<String, Any>) {}

    companion object {
        /**
         * A new instance each call, never null, unlike CleverTap's cached default instance.
         */
        fun getDefaultInstance(context: Context): CleverTapAPI? = CleverTapAPI()

        fun createNotificationChannel(
            context: Context,
            channelId: String,
            channelName: CharSequence,
            channelDescription: String,
            importance: Int,
            showBadge: Boolean
        ) {}
    }
}
