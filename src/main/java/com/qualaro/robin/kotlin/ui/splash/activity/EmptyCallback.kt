/*
 * Refresh-token callback that does nothing on success or on failure.
 */
package com.qualaro.robin.kotlin.ui.splash.activity

import app.viewmodel.RefreshTokenCallback

internal class EmptyCallback: RefreshTokenCallback {
    override fun onTokenRefreshed() {}
    override fun onRefreshFailed() {}
}
