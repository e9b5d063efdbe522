package com.qualaro.robin.kotlin.utility

import com.qualaro.model.AppConfig
import com.qualaro.robin.kotlin.data.model.response.RewardHistoryItem
import fd.ReviewParser

class RewardHistoryMapper {

    companion object {
        fun buildRewardEntries(rewardHistoryList: List<RewardHistoryItem>): List<ReviewParser> {
            val items = mutableListOf<ReviewParser>()

            if (AppConfig.flitsEnabled) {
                rewardHistoryList.forEach {
                    items.add(
                        ReviewParser(
                            customerId = it.customerId,
                            credits = it.credits.toString(),
                            createdAt = it.createdAt,
                            updatedAt = it.updatedAt,
                            deletedAt = it.deletedAt,
                            comment = it.comment,
                            code = null,
                            amount = null,
                            shopifyId = null
                        )
                    )
                }
            } else if (AppConfig.rewardifyFlagEnabled) {
                rewardHistoryList.forEach {
                    items.add(
                        ReviewParser(
                            customerId = null,
                            credits = null,
                            createdAt = null,
                            updatedAt = null,
                            deletedAt = null,
                            comment = null,
                            code = it.code,
                            amount = it.amount,
                            shopifyId = it.shopifyId
                        )
                    )
                }
            }

            return items
        }
    }
}
