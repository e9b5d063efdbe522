package com.qualaro.robin.kotlin.data.model.response

/** A customer's store credits: the total held and each credit given (positive) or spent. */
data class StoreCreditResponse(
    val status: String? = null,
    val credits: Int = 0,
    val data: List<RewardHistoryItem> = emptyList(),
)
