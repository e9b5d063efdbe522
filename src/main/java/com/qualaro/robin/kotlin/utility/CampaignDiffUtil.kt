/*
 * Supplies one shared DiffUtil callback for CampaignItem lists. Rows match by id, and an unchanged
 * campaignId counts as unchanged content, so changes to other fields alone dispatch no update.
 */
package com.qualaro.robin.kotlin.utility

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil
import campaign.CampaignItem

private val campaignDiffCallback = object : DiffUtil.ItemCallback<CampaignItem>() {
    override fun areItemsTheSame(oldItem: CampaignItem, newItem: CampaignItem): Boolean = oldItem.id == newItem.id
    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: CampaignItem, newItem: CampaignItem): Boolean = oldItem.campaignId == newItem.campaignId
}

fun getCampaignDiffCallback(): DiffUtil.ItemCallback<CampaignItem> {
    return campaignDiffCallback
}
