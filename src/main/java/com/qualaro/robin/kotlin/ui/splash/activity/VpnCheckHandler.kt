/*
 * Handles the result of a VPN check. When the network is blocked, it shows a retry dialog with a
 * translated message; otherwise it does nothing.
 */
package com.qualaro.robin.kotlin.ui.splash.activity

import com.qualaro.robin.R
import com.qualaro.utils.TranslationUtils
import org.json.JSONObject

internal class VpnCheckHandler(private val activity: SplashActivityKt, private val json: JSONObject) : Function1<Boolean, Unit> {
    override fun invoke(blocked: Boolean) { onVpnCheck(blocked) }

    private fun onVpnCheck(blocked: Boolean) {
        if (blocked) {
            val fallback = activity.getString(R.string.network_blocked_by_vpn)
            // optString returns an empty string when translationKey is missing, and the bundled
            // network_blocked_by_vpn text is passed to the translation lookup as the fallback.
            val keyString = json.optString("translationKey")
            val selected = TranslationUtils.fetchTranslation(keyString, fallback)
            SplashActivityKt.callShowRetryDialog(activity, selected)
        }
    }
}
