package com.qualaro.robin.kotlin.data.model.response

/** A page of a product's reviews; cursor fetches the next page. */
data class ProductReviewsResponse(
    val status: String? = null,
    val reviews: List<Review> = emptyList(),
    val cursor: String? = null,
    val total: Int = 0,
)
