/*
 * Action with no arguments that asks the activity's customer view model to fetch customer data for
 * the given name, tagged with the splash source.
 */
package com.qualaro.robin.kotlin.ui.splash.activity

import logging.CheckoutSource

internal class FetchCustomerDataAction(
    private val activity: SplashActivityKt,
    private val name: String
) : Function0<Unit> {
    /**
     * Both result handlers passed here discard whatever they receive.
     */
    override fun invoke() {
        SplashActivityKt.getCustomerViewModelFor(activity).fetchCustomerData(name, CheckoutSource.SPLASH.value, IgnoreTokenResponseHandler, IgnoreTokenErrorHandler)
    }
}
