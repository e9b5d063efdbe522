/*
 * Sets the screen title from the intent and shows the view-binding layout.
 */
package com.qualaro.robin.kotlin.ui.productlist.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import databinding.ActivityProductListBinding

/** The products of a collection, a search or a vendor. */
class ProductListActivity : AppCompatActivity() {
    /**
     * Set in onCreate, and reading it before then throws.
     */
    lateinit var binding: ActivityProductListBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing "toolbarTitle" extra gives an empty title rather than null.
        title = intent.getStringExtra("toolbarTitle").orEmpty()
        binding = ActivityProductListBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }
}
