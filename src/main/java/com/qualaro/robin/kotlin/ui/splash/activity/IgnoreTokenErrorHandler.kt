/*
 * Token error callback that discards the error message it receives.
 */
package com.qualaro.robin.kotlin.ui.splash.activity

internal object IgnoreTokenErrorHandler : Function1<String, Unit> {
    override fun invoke(error: String) {}
}
