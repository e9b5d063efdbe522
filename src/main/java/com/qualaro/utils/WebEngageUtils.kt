/*
 * Passes a shopper's attribute map to WebEngageTracker: first the login with the whole map, then a
 * UserProfile built from the email, first name and phone entries found in it.
 */
package com.qualaro.utils

import com.qualaro.model.AppConfig
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.utility.UtilityConstants
import com.webengage.sdk.android.UserProfile
import webengage.WebEngageTracker

/** Hands what the backend knows about a shopper to the app's WebEngage tracker. */
object WebEngageUtils {

    private const val FIRST_NAME_KEY = "firstName"

    /**
     * Logs the shopper in with the identifier the store chose (unique_user_id, email or phone)
     * and sets the profile fields present in [attributes]. Nothing happens while WebEngage is
     * off or without attributes.
     */
    @JvmStatic
    fun setUserAttributes(attributes: HashMap<String, Any>?) {
        if (!AppConfig.webEngageEnabled || attributes.isNullOrEmpty()) return
        try {
            // The login runs before the profile check, so a map without any profile field still
            // logs the shopper in.
            WebEngageTracker.loginWithIdentifier(attributes)
            val email = textOf(attributes, UtilityConstants.AnalyticsUserKey.EMAIL.label)
            val firstName = textOf(attributes, FIRST_NAME_KEY)
            val phone = textOf(attributes, UtilityConstants.AnalyticsUserKey.PHONE.label)
            // No profile is sent when none of the three fields has text.
            if (email == null && firstName == null && phone == null) return
            val builder = UserProfile.Builder()
            // Lowercased like the tracker does, so one address maps to one profile.
            email?.let { builder.setEmail(it.lowercase()) }
            firstName?.let { builder.setFirstName(it) }
            phone?.let { builder.setPhoneNumber(it) }
            WebEngageTracker.user.setUserProfile(builder.build())
        } catch (e: Exception) {
            MyApplicationKt.logException(e, false)
        }
    }

    /**
     * Any value counts through its trimmed string form: 12345 gives "12345", while a blank string
     * gives null, as a missing key does.
     */
    private fun textOf(attributes: Map<String, Any>, key: String): String? =
        attributes[key]?.toString()?.trim()?.ifEmpty { null }
}
