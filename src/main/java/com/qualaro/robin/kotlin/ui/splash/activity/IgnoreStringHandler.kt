/*
 * String callback that does nothing with its value.
 */
package com.qualaro.robin.kotlin.ui.splash.activity

internal object IgnoreStringHandler : Function1<String, Unit> {
    override fun invoke(value: String) {}
}
