package com.qualaro.robin.kotlin.data.model.response

/** The customer's points after earning or spending some, and the discount code of a reward bought. */
data class RedeemPointsResponse(val status: String? = null, val points: Int = 0, val code: String? = null)
