/*
 * Maps the customerAddressDelete mutation's answer: the deleted address's id, or userErrors with
 * the offending field path and message.
 */
package com.qualaro.robin.kotlin.data.model.response

/** The customer account API's answer to customerAddressDelete. */
data class AddressDeleteResponse(val data: Data? = null) {
    data class Data(val customerAddressDelete: CustomerAddressDelete? = null)

    data class CustomerAddressDelete(val deletedAddressId: String? = null, val userErrors: List<UserError>? = null)

    data class UserError(val field: List<String>? = null, val message: String? = null)
}
