/*
 * Given a refreshed token, starts customer data initialization and passes along a fetch action for
 * the name and the customer-data error logger.
 */
package com.qualaro.robin.kotlin.ui.splash.activity

internal class TokenRefreshCallback(
    private val activity: SplashActivityKt,
    private val name: String
) : Function1<String, Unit> {
    override fun invoke(token: String) {
        SplashActivityKt.getCustomerViewModelFor(activity).initFetchCustomerData(token, FetchCustomerDataAction(activity, name), CustomerDataErrorLogger)
    }
}
