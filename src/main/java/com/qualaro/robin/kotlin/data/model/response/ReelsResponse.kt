package com.qualaro.robin.kotlin.data.model.response

/** A page of the store's reels; [cursor] asks for the next one. */
data class ReelsResponse(val status: String? = null, val reels: List<Reel> = emptyList(), val cursor: String = "") {
    /** One reel: its video and its product's details (a product JSON string, empty for none). */
    data class Reel(val video_url: String = "", val productDetails: String = "")
}
