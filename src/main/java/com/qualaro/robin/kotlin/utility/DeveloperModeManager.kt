/*
 * Keeps the developer-mode switch in three places: the stored preference, the FlagStore flag and
 * AppConfig.developerModeEnabled. It counts as on when any one of them is on. syncDeveloperMode
 * copies that combined value to whichever stores disagree, and disableDeveloperMode sets all three
 * to false.
 */
package com.qualaro.robin.kotlin.utility

import auth.AuthHeader
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.manager.PreferenceManager
import flags.FlagStore

object DeveloperModeManager {
    fun isDeveloperModeActive(): Boolean {
        return isStoredDeveloperModeFlag() || FlagStore.isFlagEnabled("developer_mode_enabled") || AppConfig.developerModeEnabled
    }

    fun syncDeveloperMode() {
        val flagEnabled = FlagStore.isFlagEnabled("developer_mode_enabled")
        val storedEnabled = isStoredDeveloperModeFlag()
        // Example: stored false, flag true and config false give true, so only the preference and
        // config are written. Because any true wins, sync never switches a store off.
        val developerModeEnabled = flagEnabled!! || storedEnabled || AppConfig.developerModeEnabled
        if (storedEnabled != developerModeEnabled) {
            PreferenceManager.instance.put("IS DEVELOPER MODE ENABLED", developerModeEnabled)
        }
        if (flagEnabled != developerModeEnabled) {
            FlagStore.setFlag("developer_mode_enabled", developerModeEnabled)
        }
        AppConfig.developerModeEnabled = developerModeEnabled
    }

    fun disableDeveloperMode() {
        PreferenceManager.instance.put("IS DEVELOPER MODE ENABLED", false)
        FlagStore.setFlag("developer_mode_enabled", false)
        AppConfig.developerModeEnabled = false
    }

    fun resetIfPreviewMode() {
        // Clears only when preview mode exists, developer mode is on in some store and the user is
        // not a preview admin.
        if (AppConstants.HAS_PREVIEW_MODE_ENABLED && isDeveloperModeActive() && !AuthHeader.isPreviewAdmin()) {
            disableDeveloperMode()
        }
    }

    fun isStoredDeveloperModeFlag(): Boolean {
        // A missing key reads as false.
        return PreferenceManager.instance.getOrDefault("IS DEVELOPER MODE ENABLED", false) as Boolean
    }
}
