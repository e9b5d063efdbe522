/*
 * Retry action that runs the activity's route-after-preview step again.
 */
package com.qualaro.robin.kotlin.ui.splash.activity

internal class RetryAction(private val activity: SplashActivityKt) : Function0<Unit> {
    override fun invoke() { SplashActivityKt.callRouteAfterPreview(activity) }
}
