package com.qualaro.robin.kotlin.data.model.response

/** The customer's QR code: a PNG image, Base64 encoded. */
data class QrCodeResponse(val qrCode: String? = null)
