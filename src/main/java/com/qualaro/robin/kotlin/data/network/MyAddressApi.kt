package com.qualaro.robin.kotlin.data.network

/**
 * The backend's address calls: none yet, as AddressViewModel fetches and deletes addresses through
 * the storefront and the customer account API.
 */
interface MyAddressApi
