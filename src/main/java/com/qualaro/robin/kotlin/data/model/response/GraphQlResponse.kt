/*
 * Maps one customer query: data.customer holds whichever of defaultAddress, addresses and orders
 * were asked for, while errors lists failures and data may then be null.
 */
package com.qualaro.robin.kotlin.data.model.response

/** A Customer Account GraphQL answer: the customer's addresses or orders, or errors. */
data class GraphQlResponse(val data: Data? = null, val errors: List<Error>? = null) {
    data class Error(val message: String? = null)
    data class Data(val customer: Customer? = null)
    data class Customer(
        val defaultAddress: Node? = null,
        val addresses: Nodes<AddressNode>? = null,
        val orders: Nodes<OrderNode>? = null,
    )
    /**
     * Holds only an id; comparing it with AddressNode.id tells which address is the default.
     */
    data class Node(val id: String? = null)
    /**
     * Both the list and its entries are nullable, so readers must skip null nodes as well as a
     * null list.
     */
    data class Nodes<T>(val nodes: List<T?>? = null)
    data class AddressNode(
        val id: String? = null, val firstName: String? = null, val lastName: String? = null,
        val address1: String? = null, val address2: String? = null, val city: String? = null,
        val company: String? = null, val country: String? = null, val province: String? = null,
        val zip: String? = null, val phoneNumber: String? = null,
    )
    data class OrderNode(
        val id: String? = null, val name: String? = null, val createdAt: String? = null,
        val financialStatus: String? = null, val statusPageUrl: String? = null, val totalPrice: Money? = null,
    )
    data class Money(val amount: Float? = null)
}
