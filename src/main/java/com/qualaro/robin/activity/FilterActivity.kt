/*
 * Its whole screen is one button that clears the filters: a tap returns RESULT_OK with an empty
 * filter object and closes the screen.
 */
package com.qualaro.robin.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.qualaro.robin.R

/** The filters of a product list; answers the chosen "filter" JSON, "{}" for none. */
class FilterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The button is the content view itself, so it fills the screen.
        setContentView(Button(this).apply {
            setText(R.string.clear_filters)
            setOnClickListener {
                setResult(RESULT_OK, Intent().putExtra("filter", "{}"))
                finish()
            }
        })
    }
}
