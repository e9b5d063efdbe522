/*
 * Given to a token refresh as its RefreshTokenCallback. Each outcome hands the held splash
 * activity to one static SplashActivityKt step, so the activity stays referenced until the refresh
 * reports back.
 */
package com.qualaro.robin.kotlin.ui.splash.activity

import app.viewmodel.RefreshTokenCallback

/**
 * Success continues to the customer account flow; failure routes to the next screen.
 */
internal class CustomerAccountRefreshCallback(private val activity: SplashActivityKt) : RefreshTokenCallback {
    override fun onTokenRefreshed() { SplashActivityKt.callCustomerAccountFlow(activity) }
    override fun onRefreshFailed() { SplashActivityKt.callRouteToNextScreen(activity) }
}
