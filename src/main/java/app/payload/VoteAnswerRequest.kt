package app.payload

/** A vote by email; voteType is "upvote", "downvote", their "-cancel" or a "swap-to-" one. */
data class VoteAnswerRequest(val email: String, val voteType: String)
