/*
 * The OK action of the home fragment's reload dialog. It holds the fragment only to reach its
 * context when the action is invoked.
 */
package com.qualaro.robin.kotlin.ui.home.fragment

import callback.Action
import com.qualaro.robin.kotlin.utility.AppUtils

class HomeFragmentReloadAction(private val fragment: HomeFragment): Action {
    override fun invoke() {
        // Does nothing if the fragment has lost its context; otherwise restarts from the splash
        // screen.
        fragment.context?.let { AppUtils.helpers.restartSplashActivity(it) }
    }
}
