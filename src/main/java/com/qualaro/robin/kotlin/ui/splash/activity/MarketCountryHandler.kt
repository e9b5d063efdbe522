/*
 * Stores a non-empty market country string in AppConfig; an empty string makes AppUtils update the
 * market country instead.
 */
package com.qualaro.robin.kotlin.ui.splash.activity

import com.qualaro.model.AppConfig
import com.qualaro.robin.kotlin.utility.AppUtils

internal object MarketCountryHandler : Function1<String, Unit> {
    override fun invoke(str: String) {
        if (str.isNotEmpty()) AppConfig.marketCountry = str
        else AppUtils.updateMarketCountry()
    }
}
