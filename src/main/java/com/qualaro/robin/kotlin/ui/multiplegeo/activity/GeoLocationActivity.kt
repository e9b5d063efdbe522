/*
 * Shows the activity_geo_location layout, which defines the whole screen.
 */
package com.qualaro.robin.kotlin.ui.multiplegeo.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.qualaro.robin.R

/** The country picker of stores that sell in several countries. */
class GeoLocationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate runs before setContentView so that AppCompat sets up the window first.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_geo_location)
    }
}
