package app.payload

import listing.ProductListApiType

/** A product list's request: the [query] its [type] selects by, the sort alias and the filter JSON. */
data class PostsRequest(
    val query: String,
    val type: ProductListApiType,
    val sortBy: String,
    val filter: String,
    val rootValue: String
)
