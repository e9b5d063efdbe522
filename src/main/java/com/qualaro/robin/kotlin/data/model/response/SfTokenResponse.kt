package com.qualaro.robin.kotlin.data.model.response

/** A fresh, encrypted storefront token from the backend. */
data class SfTokenResponse(val status: String? = null, val sfToken: String? = null)
