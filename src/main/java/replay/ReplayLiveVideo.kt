/*
 * Data shapes for replays of past lives: a page of replay summaries and one replay in full.
 * Defaults make a missing field read as empty, false or null.
 */
package replay

import livevideo.Product

/** A page (after [startTime] and [videoId] when given) of a category's replays, newest first. */
data class ReplayCollectionResponse(val data: List<Replay> = emptyList()) {
    data class Replay(val id: String = "", val title: String = "", val category: String = "", val startTime: String = "")
}

/** One replay of a past live: its video, the live's campaign and products, and whether it takes reservations. */
data class ReplayLiveVideo(
    val id: String = "",
    val title: String = "",
    val videoUrl: String = "",
    var campaignId: String = "",
    val reservationEnable: Boolean = false,
    val products: List<Product?>? = null
)
