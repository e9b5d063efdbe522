/*
 * For any throwable, ignores the error and recomputes the market country through AppUtils.
 */
package com.qualaro.robin.kotlin.ui.splash.activity

import com.qualaro.robin.kotlin.utility.AppUtils

internal object LocationResetErrorHandler : Function1<Throwable, Unit> {
    override fun invoke(th: Throwable) { AppUtils.updateMarketCountry() }
}
