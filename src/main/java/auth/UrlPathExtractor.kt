/*
 * Turns a full URL into its path and query. The fragment is dropped, and a URL without a path
 * gives "/".
 */
package auth

import java.net.URL

/** The part of a request URL that request tokens sign: its path with its query. */
object UrlPathExtractor {

    /** "https://host/api/x?a=1" gives "/api/x?a=1"; null when the URL can't be parsed. */
    fun extractPath(fullUrl: String): String? = try {
        URL(fullUrl).file.ifEmpty { "/" }
    } catch (e: Exception) {
        null
    }
}
