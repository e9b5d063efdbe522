package com.qualaro.robin.kotlin.data.model.request

/** The reward redemption options (OrderSummaryApi). */
class RedeemOptionsModel
