/*
 * Shows activity_pre_landing and keeps the deep link from the launching intent for other code to
 * read.
 */
package com.qualaro.robin.kotlin.ui.prelandingpage.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.qualaro.robin.R

/** The page before the store for customers who are not signed in. */
class PreLandingActivity : AppCompatActivity() {

    /** The deep link the app was opened with, to follow once past this page; null without one. */
    var deepLinkUrl: String? = null
        /**
         * Only the activity itself sets it, in onCreate.
         */
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pre_landing)
        // Read from the "deeplinkUrl" extra; when the extra is missing, the value stays null. It
        // is read again from the same intent whenever the activity is recreated.
        deepLinkUrl = intent.getStringExtra("deeplinkUrl")
    }
}
