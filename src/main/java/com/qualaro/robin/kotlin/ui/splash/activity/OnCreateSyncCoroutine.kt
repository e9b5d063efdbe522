/*
 * Initializes authentication first; then, only when the session has the default role, makes sure
 * the token is valid, passing false.
 */
package com.qualaro.robin.kotlin.ui.splash.activity

import auth.AuthInitializer
import auth.SessionManager
import com.qualaro.robin.kotlin.utility.AppInitAuthManager

suspend fun onCreateSyncCoroutine() {
    AuthInitializer.initialize()
    if (SessionManager.isDefaultRole()) {
        AppInitAuthManager.ensureValidToken(false)
    }
}
