/*
 * Shows the activity_onboarding layout, which defines the whole screen.
 */
package com.qualaro.robin.kotlin.ui.onboardingpage.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.qualaro.robin.R

/** The first-launch onboarding, shown while no language or country has been chosen. */
class OnBoardingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate runs before setContentView so that AppCompat sets up the window first.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
    }
}
