package com.qualaro.robin.kotlin.data.model.response

/** A product review; isUpVoted and isDownVoted hold this customer's vote on it. */
data class Review(
    val id: String? = null,
    val title: String? = null,
    val content: String? = null,
    val rating: Float? = null,
    val date: String? = null,
    val location: String? = null,
    val customerName: String? = null,
    val read_more: Boolean? = false,
    val votesUp: Int? = null,
    val votesDown: Int? = null,
    val comment: ReviewComment? = null,
    val isVerifiedBuyer: Boolean? = null,
    val images: List<String>? = null,
    val videos: List<ReviewVideo>? = null,
    val aspectRatio: Float? = null,
    var isUpVoted: Boolean = false,
    var isDownVoted: Boolean = false,
)

/** The store's reply to a review. */
data class ReviewComment(val content: String? = null, val customer_name: String? = null, val read_more: Boolean? = false)
