package com.qualaro.robin.kotlin.ui.splash.activity

import app.viewmodel.RefreshTokenCallback

/**
 * Like ResultCallback, but success continues to the Shopify token flow.
 */
internal class AltResultCallback(private val activity: SplashActivityKt) : RefreshTokenCallback {
    override fun onTokenRefreshed() { SplashActivityKt.callShopifyTokenFlow(activity) }
    override fun onRefreshFailed() { SplashActivityKt.callRouteToNextScreen(activity) }
}
