package com.qualaro.robin.kotlin.data.model.response

/** A Razorpay checkout: its payment status and the page (HTML) where the customer pays. */
data class RazorpayResponse(val status: String? = null, val htmlContent: String? = null)
