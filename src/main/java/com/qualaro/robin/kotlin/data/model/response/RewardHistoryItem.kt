package com.qualaro.robin.kotlin.data.model.response

/**
 * One entry of a customer's reward history, in the form of either rewards add-on: credits with a
 * comment and dates, or a discount code bought for an amount.
 */
data class RewardHistoryItem(
    val customerId: String? = null,
    val credits: Int? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val deletedAt: String? = null,
    val comment: String? = null,
    val code: String? = null,
    val amount: String? = null,
    val shopifyId: String? = null,
)
