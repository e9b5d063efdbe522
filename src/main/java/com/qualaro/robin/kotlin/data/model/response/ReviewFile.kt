package com.qualaro.robin.kotlin.data.model.response

/** One media file of a review: a video (with its thumbnail) or an image. */
data class ReviewFile(val videoSrc: String?, val imageSrc: String?, val videoThumbnail: String?)
