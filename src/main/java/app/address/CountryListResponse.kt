/*
 * The country list answer; every field is nullable and defaults to null, so missing keys leave
 * nulls.
 */
package app.address

/** The countries the store ships to: ISO code and name. */
data class CountryListResponse(val data: List<Country>? = null) {
    data class Country(val code: String? = null, val name: String? = null)
}
