/*
 * GraphQL response handler that takes a response and discards it, for callers that need a success
 * callback but use no result.
 */
package com.qualaro.robin.kotlin.ui.splash.activity

import com.qualaro.robin.kotlin.data.model.response.GraphQlResponse

internal object IgnoreResponseHandler : Function1<GraphQlResponse, Unit> {
    override fun invoke(response: GraphQlResponse) { ignoreResponse(response) }
    private fun ignoreResponse(response: GraphQlResponse) {}
}
