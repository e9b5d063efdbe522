/*
 * Persists session facts at start-up: the last saved store id goes to FlagStore, while the session
 * language, the save time, the install referrer and the campaign go to PreferenceManager. Every
 * method logs failures instead of throwing. fetchLoginState passes a restored login on to the
 * tracker and to the credit fetch.
 */
package com.qualaro.utils

import flags.FlagStore
import android.app.Activity
import android.content.Context
import android.net.Uri
import api.QualaroApi
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.User2
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.manager.PreferenceManager
import webengage.WebEngageTracker

/**
 * The app session: which store was opened last, where the install came from, and the state
 * that follows a restored login.
 */
object SessionUtils {

    private const val APP_ID_KEY = "APP_ID"
    private const val SESSION_LANGUAGE_KEY = "SESSION LANGUAGE"
    private const val SESSION_SAVED_TIME_KEY = "SESSION SAVED TIME"
    private const val INSTALL_REFERRER_KEY = "INSTALL REFERRER"
    private const val INSTALL_CAMPAIGN_KEY = "INSTALL CAMPAIGN ID"

    /**
     * Remembers the store whose data was just saved, in the language it was loaded in, so the
     * next start opens the same store. clearAllSessionData removes the app id again.
     */
    fun saveSession(context: Context) {
        try {
            val appId = AppConstants.APP_ID.orEmpty()
            // An empty app id leaves the previously stored one in place. The language and the
            // epoch-millisecond time are always written.
            if (appId.isNotEmpty()) FlagStore.write(APP_ID_KEY, appId)
            PreferenceManager.put(SESSION_LANGUAGE_KEY, TranslationUtils.getLanguageCode())
            PreferenceManager.put(SESSION_SAVED_TIME_KEY, System.currentTimeMillis())
        } catch (e: Exception) {
            MyApplicationKt.logException(e, false)
        }
    }

    /**
     * Keeps the Play Store install referrer ("utm_source=...&utm_campaign=...") and the campaign
     * it names. The first one received wins; a reinstall reports a new one.
     */
    fun saveInstallReferrer(referrer: String?) {
        val value = referrer?.trim().orEmpty()
        if (value.isEmpty()) return
        try {
            // Seeing the same referrer again changes nothing; a different one replaces the stored
            // value.
            if (PreferenceManager.getOrDefault(INSTALL_REFERRER_KEY, "").toString() == value) return
            PreferenceManager.put(INSTALL_REFERRER_KEY, value)
            // The referrer is a bare query string, so it is put behind a placeholder URL for Uri
            // to read its parameters. "utm_source=a&utm_campaign=spring" yields "spring", with any
            // percent escapes decoded.
            val campaign = Uri.parse("https://referrer/?$value").getQueryParameter("utm_campaign").orEmpty()
            // A referrer without a campaign leaves the previously stored campaign as it was.
            if (campaign.isNotEmpty()) PreferenceManager.put(INSTALL_CAMPAIGN_KEY, campaign)
        } catch (e: Exception) {
            MyApplicationKt.logException(e, false)
        }
    }

    /**
     * After a login was restored at start: the shopper is identified to WebEngage, and the
     * store credit balance is fetched again when the store uses Rewardify. Nothing happens
     * without a signed-in shopper.
     */
    fun fetchLoginState(activity: Activity) {
        try {
            val user = User2.getCurrentUser() ?: return
            if (AppConfig.webEngageEnabled) WebEngageTracker.identifyUser(user)
            // The credit fetch is skipped while offline; identification does not depend on the
            // network.
            if (AppConfig.rewardifyFlagEnabled && MyApplicationKt.isNetworkAvailable()) {
                QualaroApi.fetchStoreCredits()
            }
        } catch (e: Exception) {
            MyApplicationKt.logException(e, false)
        }
    }
}
