/*
 * Reports every resumed activity to WebEngage by its simple class name, such as "HomeActivity", so
 * coming back to a screen counts again; the flag is read on each resume, so switching it applies
 * from the next screen.
 */
package com.qualaro.robin.kotlin

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.qualaro.model.AppConfig
import webengage.WebEngageTracker

/** Tells WebEngage each screen the customer opens, when the store has WebEngage on. */
class ActivityCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityResumed(activity: Activity) {
        if (AppConfig.webEngageEnabled) WebEngageTracker.trackScreen(activity.javaClass.simpleName)
    }

    /**
     * Left empty, as the interface requires every callback to be present.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
