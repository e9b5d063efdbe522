package app.livevideo

/** The live video answers under the names LiveVideoRepository uses. */
typealias LiveVideoResponse = livevideo.LiveVideoResponse
typealias LiveVideoDetailResponse = livevideo.BroadcastStreamingResponse
