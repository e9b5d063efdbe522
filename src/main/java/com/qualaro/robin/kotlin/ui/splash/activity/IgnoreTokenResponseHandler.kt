/*
 * Discards the GraphQL response it is given; used as the success handler when the splash screen
 * fetches customer data.
 */
package com.qualaro.robin.kotlin.ui.splash.activity

import com.qualaro.robin.kotlin.data.model.response.GraphQlResponse

internal object IgnoreTokenResponseHandler : Function1<GraphQlResponse, Unit> {
    override fun invoke(response: GraphQlResponse) { ignoreResponse(response) }
    private fun ignoreResponse(response: GraphQlResponse) {}
}
