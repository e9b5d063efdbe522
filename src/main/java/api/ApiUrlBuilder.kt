/*
 * Builds backend request URLs by hand, appending only the query parameters the caller actually
 * supplied.
 */
package api

import com.qualaro.model.AppConstants

/** The URLs of backend calls made outside Retrofit's interfaces. */
object ApiUrlBuilder {

    /** The products call: the store's [page] of the collection [collectionId] (all when empty), sorted and filtered. */
    fun buildProductsUrl(page: Int, collectionId: String, sort: String, filter: String, cursor: String?): String {
        val url = StringBuilder("${AppConstants.BASE_API_URL}/api/v3/products?appid=${AppConstants.APP_ID}&page=$page&sort=$sort")
        // Example: page 2, sort "price", an empty collectionId and filter, and a null cursor give
        // only appid, page=2 and sort=price; an empty cursor would still add "&cursor=".
        if (collectionId.isNotEmpty()) url.append("&collectionid=").append(collectionId)
        if (filter.isNotEmpty()) url.append("&filter=").append(filter)
        cursor?.let { url.append("&cursor=").append(it) }
        return url.toString()
    }
}
