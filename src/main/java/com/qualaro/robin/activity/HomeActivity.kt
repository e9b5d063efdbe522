/*
 * Inflates the home layout and, on a fresh start, puts a HomeFragment into home_container; all
 * home content lives in that fragment.
 */
package com.qualaro.robin.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.ui.home.fragment.HomeFragment

/** The store's home screen, opened by the splash once the store is ready. */
class HomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // On recreation, such as after rotation, the fragment manager restores HomeFragment
        // itself, so replacing again would build a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.home_container, HomeFragment())
                .commit()
        }
    }
}
