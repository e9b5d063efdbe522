/*
 * Maps a create or update address answer; only the key of the mutation sent comes back, so the
 * other Data field stays null.
 */
package com.qualaro.robin.kotlin.data.model.response

/** A Customer Account GraphQL answer to an address mutation. */
data class ApiResponse(val data: Data? = null, val errors: List<GraphQlResponse.Error>? = null) {
    data class Data(val customerAddressCreate: AddressResult? = null, val customerAddressUpdate: AddressResult? = null)
    data class AddressResult(
        val customerAddress: GraphQlResponse.AddressNode? = null,
        val userErrors: List<UserError> = emptyList(),
    )
    data class UserError(val field: List<String>? = null, val message: String? = null)
}
