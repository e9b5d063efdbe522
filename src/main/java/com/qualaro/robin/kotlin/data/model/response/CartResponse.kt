package com.qualaro.robin.kotlin.data.model.response

/** A checkout started with a payment provider: its payment status and where the customer pays. */
data class CartResponse(val status: String? = null, val checkoutUrl: String? = null)
