package com.qualaro.robin.kotlin.data.model.response

/** The customer's reward credit points (OrderSummaryApi). */
class UserCreditPointsResponse
