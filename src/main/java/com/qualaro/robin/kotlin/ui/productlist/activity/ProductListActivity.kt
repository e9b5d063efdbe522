package com.qualaro.robin.kotlin.ui.productlist.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.qualaro.robin.R

/** The products of a collection, a search or a vendor. */
class ProductListActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("toolbarTitle").orEmpty()
        setContentView(R.layout.activity_product_list)
    }
}
