/*
 * Same shape as the customer account callback: the refresh outcome picks one static
 * SplashActivityKt step for the held activity. Only the success step differs, and both failures
 * take the same route.
 */
package com.qualaro.robin.kotlin.ui.splash.activity

import app.viewmodel.RefreshTokenCallback

/**
 * Like CustomerAccountRefreshCallback, but success continues to the Shopify token flow.
 */
internal class ShopifyTokenRefreshCallback(private val activity: SplashActivityKt) : RefreshTokenCallback {
    override fun onTokenRefreshed() { SplashActivityKt.callShopifyTokenFlow(activity) }
    override fun onRefreshFailed() { SplashActivityKt.callRouteToNextScreen(activity) }
}
