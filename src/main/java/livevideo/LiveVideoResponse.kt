/*
 * Response shapes of the live video backend: the list of lives and one live's stream. Every field
 * has a default.
 */
package livevideo

/** The store's lives, and whether they take reservations rather than sell. */
data class LiveVideoResponse(val data: Data? = null) {
    /**
     * Without data, callers must handle null. Inside data, a missing flag reads false and a
     * missing list reads empty.
     */
    data class Data(val reservationEnable: Boolean = false, val liveVideos: List<LiveVideo> = emptyList())

    /** A live; [campaignId] names it in analytics and on the cart items bought in it. */
    data class LiveVideo(val id: String = "", val title: String = "", val campaignId: String = "")
}

/** One live's stream: where it plays and the products it sells. */
data class BroadcastStreamingResponse(val data: Data? = null) {
    /**
     * products may hold null entries. The Product here is livevideo.Product from this package.
     */
    data class Data(
        val id: String = "",
        val title: String = "",
        val streamUrl: String = "",
        val campaignId: String = "",
        val products: List<Product?> = emptyList()
    )
}
