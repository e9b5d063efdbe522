package com.qualaro.robin.kotlin.ui.reviewdetail.activity

import androidx.appcompat.app.AppCompatActivity

/** One review of a product (extras "productId" and "reviewId"). */
class ReviewDetailActivity : AppCompatActivity()
