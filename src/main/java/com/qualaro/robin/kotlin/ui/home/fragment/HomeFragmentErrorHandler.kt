package com.qualaro.robin.kotlin.ui.home.fragment

import com.qualaro.robin.kotlin.CrashReporter

/**
 * Shared handler that reports every throwable through CrashReporter with the flag set to true.
 */
object HomeFragmentErrorHandler: Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {
        CrashReporter.logException(throwable, true)
    }
}
