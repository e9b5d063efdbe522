/*
 * Lists phone countries: each entry's code, name and dialCode are non-null, and data defaults to
 * an empty list.
 */
package com.qualaro.robin.kotlin.data.model.response

/** The countries a store's customers can register a phone number of, with their dialling codes. */
data class CountryCodeResponse(val status: String? = null, val data: List<CountryCode> = emptyList()) {
    data class CountryCode(val code: String, val name: String, val dialCode: String)
}
