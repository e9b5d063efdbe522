/*
 * A review's video: its source and its thumbnail image.
 */
package com.qualaro.robin.kotlin.data.model.response

data class ReviewVideo(val src: String? = null, val thumbnail: String? = null)
