package com.qualaro.robin.kotlin.ui.home.fragment

import com.qualaro.robin.kotlin.crashReporter as appLogger

/**
 * Shared handler that reports every throwable through appLogger with the flag set to true.
 */
object HomeFragmentErrorHandler: Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {
        appLogger.logException(throwable, true)
    }
}
