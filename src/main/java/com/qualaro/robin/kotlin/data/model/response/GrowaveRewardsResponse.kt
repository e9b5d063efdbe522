package com.qualaro.robin.kotlin.data.model.response

/** The customer's points, the birthdate given for birthday rewards, and the points earned and spent. */
data class GrowaveRewardsResponse(
    val status: String? = null,
    val points: Int = 0,
    val birthdate: String? = null,
    val history: List<Entry> = emptyList(),
) {
    /** Points earned (positive) or spent on a rule, with the reward's discount code when spent. */
    data class Entry(val title: String? = null, val points: Int = 0, val code: String? = null)
}
