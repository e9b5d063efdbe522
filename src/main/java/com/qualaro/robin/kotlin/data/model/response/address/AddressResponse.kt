package com.qualaro.robin.kotlin.data.model.response.address

/** An address as the app's address screens pass it around. */
data class AddressResponse(
    val addressId: String?,
    val firstName: String?,
    val lastName: String?,
    val address1: String?,
    val address2: String?,
    val city: String?,
    val country: String?,
    val countryCode: String?,
    val state: String?,
    val postalCode: String,
    val phoneNumber: String?,
    val company: String?,
)
