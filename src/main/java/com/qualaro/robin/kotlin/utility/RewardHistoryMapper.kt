/*
 * Turns reward history items into display rows for whichever rewards integration AppConfig
 * enables. Each branch fills only the fields that integration supplies and leaves the rest null,
 * so consumers must read fields by provider.
 */
package com.qualaro.robin.kotlin.utility

import com.qualaro.model.AppConfig
import com.qualaro.robin.kotlin.data.model.response.RewardHistoryItem
import fd.RewardHistoryRow

class RewardHistoryMapper {

    companion object {
        fun buildRewardEntries(rewardHistoryList: List<RewardHistoryItem>): List<RewardHistoryRow> {
            val items = mutableListOf<RewardHistoryRow>()

            // flitsEnabled is checked first, so if both flags are on only the credit-style fields
            // are mapped.
            if (AppConfig.flitsEnabled) {
                rewardHistoryList.forEach {
                    items.add(
                        RewardHistoryRow(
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
                // Uses code, amount and shopifyId and nulls the customer and timestamp fields.
                rewardHistoryList.forEach {
                    items.add(
                        RewardHistoryRow(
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

            // With neither flag on, the result is empty even for a non-empty input list.
            return items
        }
    }
}
