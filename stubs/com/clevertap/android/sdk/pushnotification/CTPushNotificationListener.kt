// Stand-in for the CleverTap SDK (needs CleverTap's servers): only the members this app calls.
package com.clevertap.android.sdk.pushnotification

interface CTPushNotificationListener {
    fun onNotificationClickedPayloadReceived(payload: HashMap<String, Any>?)
}
