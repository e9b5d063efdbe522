/*
 * Stores the push token, the install referrer and the time of the first initialisation under their
 * own preference keys. Each write checks the stored value first: the token is replaced whenever it
 * changes, while the referrer and the first time are written once and then kept.
 */
package com.qualaro.utils

import android.content.Context
import com.qualaro.robin.kotlin.data.manager.PreferenceManager

/**
 * Keeps what Growlytics needs for this install: the push token and the install referrer the
 * Play Store reported. The referrer of the first launch is kept; later launches only fill it in
 * when it was missing.
 */
class GrowthlyticsHelper {

    fun setFcmToken(token: String?) {
        val value = token?.trim().orEmpty()
        if (value.isEmpty()) return
        // Skipping an unchanged token avoids a preference write on every token callback; a null or
        // blank token never clears the stored one.
        if (PreferenceManager.getOrDefault(FCM_TOKEN_KEY, "").toString() != value) {
            PreferenceManager.put(FCM_TOKEN_KEY, value)
        }
    }

    fun initialize(context: Context, installReferrer: String?) {
        val referrer = installReferrer?.trim().orEmpty()
        if (referrer.isNotEmpty() && PreferenceManager.getOrDefault(REFERRER_KEY, "").toString().isEmpty()) {
            PreferenceManager.put(REFERRER_KEY, referrer)
        }
        // A stored value that does not read as a number counts as 0, so it is overwritten with the
        // current epoch milliseconds just like a missing one.
        val firstInitTime = PreferenceManager.getOrDefault(FIRST_INIT_TIME_KEY, 0L).toString().toLongOrNull() ?: 0L
        if (firstInitTime <= 0L) {
            PreferenceManager.put(FIRST_INIT_TIME_KEY, System.currentTimeMillis())
        }
    }

    companion object {
        private const val FCM_TOKEN_KEY = "GROWLYTICS FCM TOKEN"
        private const val REFERRER_KEY = "GROWLYTICS INSTALL REFERRER"
        private const val FIRST_INIT_TIME_KEY = "GROWLYTICS FIRST INIT TIME"
    }
}
