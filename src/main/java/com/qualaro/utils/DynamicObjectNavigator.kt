/*
 * A thin entry point that forwards a tapped entry's DynamicObject, together with its activity,
 * context and source label, unchanged to RedirectionUtils.redirect.
 */
package com.qualaro.utils

import android.app.Activity
import android.content.Context
import com.qualaro.model.DynamicObject

/** Opens the target of a tapped entry (a notification of the list...) like any store target. */
object DynamicObjectNavigator {

    fun navigate(activity: Activity?, context: Context?, dynamicObject: DynamicObject?, source: String) {
        RedirectionUtils.redirect(activity, context, dynamicObject, source)
    }
}
