/*
 * Resolves a link to a DynamicObject target and hands it to RedirectionUtils, which does the
 * navigation. openDeepLink and openLink both turn their input into an android Uri and go through
 * open, which asks targetOf for a target. A link that targetOf cannot map opens home with the link
 * attached. openNotification skips parsing because its target is already built, and any exception
 * in openDeepLink is logged before it falls back to home.
 */
package com.qualaro.utils

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.qualaro.model.AppConstants
import com.qualaro.model.DynamicObject
import com.qualaro.robin.kotlin.MyApplicationKt
import java.net.URI
import java.util.Locale

/**
 * Opens what a store link or a push notification points at.
 *
 * Store links follow the storefront's paths, on the store's site or under the app's own scheme
 * (myapp://collections/summer works like https://store/collections/summer):
 * /collections/<handle>, /products/<handle> (also below a collection), /search?q=<keyword>,
 * /collections/vendors?q=<vendor>, and the site's /pages, /blogs and /policies. The query's
 * sort_by is kept as the list's sort order.
 */
object DeepLinkHelper {

    private val webSections = setOf("pages", "blogs", "policies")

    /**
     * Opens the target of [uri]; [title], when given, names the screen. Links with no screen
     * of their own go to home with the link, and no link opens home.
     */
    fun openDeepLink(uri: URI?, context: Context, activity: Activity?, source: String, title: String?) {
        try {
            if (uri == null) {
                RedirectionUtils.openHome(activity ?: context)
                return
            }
            // The java.net.URI is reparsed as an android.net.Uri through its string form. The
            // activity, when present, is preferred as the context that opens the next screen.
            open(Uri.parse(uri.toString()), activity, activity ?: context, source, title.orEmpty())
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
            RedirectionUtils.openHome(activity ?: context)
        }
    }

    /** Opens the target a push notification carries (its name, type, value and sort order). */
    fun openNotification(context: Context, activity: Activity?, target: DynamicObject?, source: String) {
        RedirectionUtils.redirect(activity, context, target, source)
    }

    /** Opens a link given as text (a "deeplink" target); an empty one opens home. */
    internal fun openLink(link: String, activity: Activity?, host: Context, source: String, title: String) {
        if (link.isBlank()) {
            RedirectionUtils.openHome(host)
            return
        }
        // The trimmed link goes through RedirectionUtils.absoluteUrl before it is parsed.
        open(Uri.parse(RedirectionUtils.absoluteUrl(link.trim())), activity, host, source, title)
    }

    private fun open(link: Uri, activity: Activity?, host: Context, source: String, title: String) {
        val target = targetOf(link, title)
        if (target == null) {
            RedirectionUtils.openHomeWithLink(activity, host, link, source)
        } else {
            RedirectionUtils.redirect(activity, host, target, source)
        }
    }

    /** The target a store link stands for; null when no screen of the app handles it. */
    internal fun targetOf(link: Uri, title: String): DynamicObject? {
        val scheme = link.scheme.orEmpty().lowercase(Locale.ROOT)
        val isWeb = scheme == "http" || scheme == "https"
        val segments = ArrayList<String>()
        // Under the app's own scheme the first path part arrives as the host.
        if (!isWeb && !link.host.isNullOrEmpty()) segments.add(link.host!!)
        // Empty segments from doubled or trailing slashes are dropped. Handles keep their original
        // case; the lowered copies are used only for matching.
        segments.addAll(link.pathSegments.filter { it.isNotEmpty() })
        val lowered = segments.map { it.lowercase(Locale.ROOT) }
        val sort = link.getQueryParameter("sort_by").orEmpty()

        // Every target carries the link's sort_by when there is one, and a non-empty title
        // overrides the derived name.
        fun target(type: String, value: String, name: String): DynamicObject {
            val target = DynamicObject()
            target.type = type
            target.value = value
            target.name = title.ifEmpty { name }
            if (sort.isNotEmpty()) target.sortparam = sort
            return target
        }

        // "products" is matched anywhere in the path, so /collections/summer/products/shirt opens
        // the product "shirt". A trailing /products with no handle falls through to the checks
        // below.
        val productIndex = lowered.indexOf("products")
        if (productIndex >= 0 && productIndex + 1 < segments.size) {
            return target("product", segments[productIndex + 1], "")
        }
        // A search link without q opens search with an empty keyword, while a vendors link without
        // q returns null and so opens home with the link.
        if (lowered.firstOrNull() == "search") {
            val keyword = link.getQueryParameter("q").orEmpty()
            return target("search", keyword, keyword)
        }
        if (lowered.firstOrNull() == "collections") {
            if (lowered.getOrNull(1) == "vendors") {
                val vendor = link.getQueryParameter("q").orEmpty()
                return if (vendor.isEmpty()) null else target("vendor", vendor, vendor)
            }
            // A bare /collections becomes the "all" collection, and the handle keeps its original
            // case.
            val handle = segments.getOrNull(1) ?: "all"
            return target("collection", handle, handle)
        }
        // For an empty path, an outside web link opens as a URL, while the store's own root or a
        // bare app-scheme link opens home.
        if (lowered.isEmpty()) return if (isWeb && !isStoreLink(link)) target("url", link.toString(), "") else target("home", "", "")
        // The store's pages, blogs and policies open as web URLs. Other store paths, and unknown
        // app-scheme paths, reach the final null.
        if (isWeb && lowered.first() in webSections) return target("url", link.toString(), "")
        if (isWeb && !isStoreLink(link)) return target("url", link.toString(), "")
        return null
    }

    /** True for a link on the store's own site. */
    private fun isStoreLink(link: Uri): Boolean {
        // The store host comes from RedirectionUtils.storeUrl with an empty path. With no store
        // host or no link host, nothing counts as the store.
        val storeHost = RedirectionUtils.storeUrl("")?.let { Uri.parse(it).host }.orEmpty()
        val host = link.host.orEmpty()
        if (storeHost.isEmpty() || host.isEmpty()) return false
        return host.equals(storeHost, ignoreCase = true) ||
            host.removePrefix("www.").equals(storeHost.removePrefix("www."), ignoreCase = true) ||
            host.equals(AppConstants.SHOPIFY_DOMAIN.orEmpty(), ignoreCase = true)
    }
}
