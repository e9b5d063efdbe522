/*
 * Shows the cart layout. Its companion fields are static state that other classes read and write,
 * and they outlive any single instance of this screen.
 */
package com.qualaro.robin.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.qualaro.robin.R

/** The customer's cart. */
class CartActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cart)
    }

    companion object {
        /** The country the cart delivers to; the delivery areas are asked for with it. */
        @JvmField
        var country = ""

        /** The checkout attribute under which the chosen delivery area goes; the delivery areas' config sets it. */
        @JvmField
        var checkoutAttributeKey = ""
    }
}
