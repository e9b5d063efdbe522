package app.model

/** The replay answers under the names ReplayViewModel uses. */
typealias ReplayCollectionResponse = replay.ReplayCollectionResponse
typealias ReplayLiveVideo = replay.ReplayLiveVideo
