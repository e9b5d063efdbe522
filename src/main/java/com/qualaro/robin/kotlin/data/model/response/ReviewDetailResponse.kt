/*
 * One review fetched by id; review is null when none comes back.
 */
package com.qualaro.robin.kotlin.data.model.response

data class ReviewDetailResponse(val status: String? = null, val review: Review? = null)
