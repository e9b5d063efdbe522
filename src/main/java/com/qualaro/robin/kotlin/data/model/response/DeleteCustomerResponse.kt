/*
 * The backend's answer to deleting a customer: a status and a message.
 */
package com.qualaro.robin.kotlin.data.model.response

data class DeleteCustomerResponse(val status: String? = null, val message: String? = null)
