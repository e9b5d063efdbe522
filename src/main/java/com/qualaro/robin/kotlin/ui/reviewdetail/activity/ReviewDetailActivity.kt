/*
 * Shows a single review in a RecyclerView. The review is fetched through ReviewViewModel and added
 * to the review list adapter. Tapping its media opens the gallery helper from ReviewFragmentKt,
 * and voting does nothing on this screen.
 */
package com.qualaro.robin.kotlin.ui.reviewdetail.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.ApiClientFactory
import app.repository.ProductReviewRepository
import app.review.ReviewListAdapter
import app.viewmodel.ReviewViewModel
import com.qualaro.robin.kotlin.data.network.ProductDetailApi
import com.qualaro.robin.kotlin.ui.reviewlist.fragment.ReviewFragmentKt

/** One review of a product in full with its comment (extras "productId" and "reviewId"). */
class ReviewDetailActivity : AppCompatActivity() {
    internal lateinit var adapter: ReviewListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives an empty id rather than null.
        val productId = intent.getStringExtra("productId").orEmpty()
        // The vote handler is empty, and the gallery always opens at position 0.
        adapter = ReviewListAdapter(this, { images, videos -> ReviewFragmentKt.openMediaGallery(this, images, videos, 0) }, { _, _, _ -> }, productId)
        setContentView(RecyclerView(this).apply { layoutManager = LinearLayoutManager(context); adapter = this@ReviewDetailActivity.adapter })
        // The review is added only when the response holds one; otherwise the list stays empty.
        ReviewViewModel(ProductReviewRepository.create(this, ApiClientFactory.retrofit.create(ProductDetailApi::class.java)))
            .fetchReview(productId, intent.getStringExtra("reviewId").orEmpty(), { response ->
                response.review?.let { adapter.reviews.add(it); adapter.notifyDataSetChanged() }
            }, {})
    }
}
