/*
 * Shows the order summary and reads from its intent whether the shipping address just changed; the
 * checkout discount code sits in the companion, shared by every instance.
 */
package com.qualaro.robin.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.qualaro.robin.R

/** The summary of the current order before checkout. */
class OrderSummaryActivity : AppCompatActivity() {

    /** True when the customer has just picked another shipping address for this order. */
    var addressChanged = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_summary)
        // A missing extra reads as false.
        addressChanged = intent.getBooleanExtra("address_changed", false)
    }

    companion object {
        /** A discount code to fill in at checkout; empty when there is none. */
        var autofillDiscountCode = ""
    }
}
