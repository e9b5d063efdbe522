/*
 * Maps a DynamicObject's type, value and name onto an Intent and starts it. redirect() normalises
 * the target and chooses a branch. The branches build intents through productListIntent,
 * openProductPage, openInAppBrowser or openExternal and pass them to start(), which puts home
 * beneath a screen opened from a task root, or to launch(), which only adds the slide transition
 * or the new-task flag. Relative links are resolved against AppConstants.STORE_URL by absoluteUrl
 * and storeUrl.
 */
package com.qualaro.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.qualaro.model.AppConstants
import com.qualaro.model.DynamicObject
import com.qualaro.robin.activity.BrowserActivity
import com.qualaro.robin.activity.HomeActivity
import com.qualaro.robin.activity.SearchActivity
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.ui.productlist.activity.ProductListActivity
import com.qualaro.robin.kotlin.utility.AppUtils
import java.util.Locale

/**
 * Opens the screen a store link target points at. A target is a DynamicObject: its type says
 * what it is, its value which one, its name the title to show:
 *
 * - "collection" / "category": the product list of the collection handle in value;
 * - "search": the product list for the keyword in value, or the search screen without one;
 * - "vendor": the product list of the vendor in value;
 * - "product": the product page, reached through home with the product's store link;
 * - "url" / "web" / "page": value in the in-app browser (a path is taken on the store's site);
 * - "external": value in the device's browser;
 * - "deeplink": value read as a store link by [DeepLinkHelper];
 * - "home", "none" or no type: home. Any other type goes to home with the target in the
 *   extras "name", "type" and "value", for home to open.
 *
 * Opened from the first screen of a task (a push or a link that started the app) the target
 * goes above home, so Back returns to the store instead of leaving the app.
 */
object RedirectionUtils {

    fun redirect(activity: Activity?, context: Context?, dynamicObject: DynamicObject?, source: String?) {
        // With neither an activity nor a context nothing is opened; a null target behaves like one
        // with no type and opens home.
        val host: Context = activity ?: context ?: return
        val target = dynamicObject ?: DynamicObject()
        // The type is trimmed and lowercased with the root locale, so "Collection " selects the
        // collection branch; value and name are only trimmed.
        val type = target.type.orEmpty().trim().lowercase(Locale.ROOT)
        val value = target.value.orEmpty().trim()
        val name = target.name.orEmpty().trim()
        val from = source.orEmpty()
        try {
            // A branch that needs a value falls back to home when the value is empty, except
            // search, which opens the empty search screen. The product branch sends value as both
            // id and handle, with no collection. Unknown types are put in home's extras as
            // received, untrimmed and in their own case.
            when (type) {
                "", "none", "home" -> openHome(host)
                "collection", "collections", "category" ->
                    if (value.isEmpty()) openHome(host)
                    else start(activity, host, productListIntent(host, from, name).putExtra("handle", value)
                        .also { addSort(it, target) })
                "search" ->
                    if (value.isEmpty()) start(activity, host, Intent(host, SearchActivity::class.java).putExtra("source", from))
                    else start(activity, host, productListIntent(host, from, name.ifEmpty { value }).putExtra("keyword", value)
                        .also { addSort(it, target) })
                "vendor" ->
                    if (value.isEmpty()) openHome(host)
                    else start(activity, host, productListIntent(host, from, name.ifEmpty { value }).putExtra("vendor", value))
                "product", "products" -> openProductPage(activity, host, value, value, from, "")
                "url", "web", "webview", "page", "pages" ->
                    if (value.isEmpty()) openHome(host) else openInAppBrowser(activity, host, absoluteUrl(value), name)
                "external", "external_url", "browser" ->
                    if (value.isEmpty()) openHome(host) else openExternal(host, absoluteUrl(value))
                "deeplink", "link" -> DeepLinkHelper.openLink(value, activity, host, from, name)
                else -> start(activity, host, Intent(host, HomeActivity::class.java)
                    .putExtra("name", name)
                    .putExtra("type", target.type.orEmpty())
                    .putExtra("value", value)
                    .putExtra("source", from))
            }
        } catch (e: Exception) {
            // Any failure to start a screen, such as no activity matching an intent, is logged
            // instead of reaching the caller.
            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * The product page: home with the product's store link as data (home opens product links),
     * plus the product id, the collection it was opened from and the source as extras.
     */
    internal fun openProductPage(activity: Activity?, host: Context, productId: String, handle: String, source: String, collectionId: String) {
        val intent = Intent(host, HomeActivity::class.java)
        // Uri.encode percent-escapes the handle, so a space in it becomes "%20" in the link.
        // Without a store URL the intent carries no data, and home has only the extras.
        if (handle.isNotEmpty()) storeUrl("products/" + Uri.encode(handle))?.let { intent.data = Uri.parse(it) }
        intent.putExtra("type", "product")
        intent.putExtra("value", handle.ifEmpty { productId })
        intent.putExtra("productId", productId)
        intent.putExtra("collectionId", collectionId)
        intent.putExtra("source", source)
        // With CLEAR_TOP and SINGLE_TOP an existing home is reused and the screens above it are
        // closed, so home receives this as a new intent instead of a second home being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // This uses launch rather than start, because the target is home itself and needs nothing
        // beneath it.
        launch(activity, host, intent)
    }

    internal fun openHome(host: Context) {
        val intent = Intent(host, HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        launch(host as? Activity, host, intent)
    }

    /** Home with a link it should open, for links no other screen of the app handles. */
    internal fun openHomeWithLink(activity: Activity?, host: Context, link: Uri, source: String) {
        val intent = Intent(host, HomeActivity::class.java)
        intent.data = link
        intent.putExtra("source", source)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        launch(activity, host, intent)
    }

    internal fun openInAppBrowser(activity: Activity?, host: Context, url: String, title: String) {
        val intent = Intent(host, BrowserActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("screenName", title)
        start(activity, host, intent)
    }

    /** The device's browser; the in-app browser when no app can open the link. */
    private fun openExternal(host: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // Android requires the new-task flag when a context that is not an Activity starts a
        // screen.
        if (host !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            host.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Only the missing-handler case is caught here; the in-app browser then gets an empty
            // title.
            openInAppBrowser(host as? Activity, host, url, "")
        }
    }

    internal fun productListIntent(host: Context, source: String, title: String): Intent {
        val intent = Intent(host, ProductListActivity::class.java)
        intent.putExtra("source", source)
        if (title.isNotEmpty()) intent.putExtra("toolbarTitle", title)
        return intent
    }

    private fun addSort(intent: Intent, target: DynamicObject) {
        val sort = target.sortparam.orEmpty().trim()
        if (sort.isNotEmpty()) intent.putExtra("sortParam", sort)
    }

    /**
     * A screen above the current one. From the first screen of a task other than home (the
     * splash of a cold start), home is opened beneath it.
     */
    internal fun start(activity: Activity?, host: Context, intent: Intent) {
        // Example: a push opens the splash as the task's only screen, and the product list is then
        // started with home beneath it, so Back from the list lands on home instead of leaving the
        // app. Home itself needs no extra home.
        if (activity != null && activity.isTaskRoot && activity !is HomeActivity) {
            activity.startActivities(arrayOf(Intent(host, HomeActivity::class.java), intent))
            AppUtils.transitionSlideInRight(activity)
            return
        }
        launch(activity, host, intent)
    }

    private fun launch(activity: Activity?, host: Context, intent: Intent) {
        if (activity != null) {
            activity.startActivity(intent)
            AppUtils.transitionSlideInRight(activity)
        } else {
            // Without an activity the intent starts a new task, and no transition is run.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            host.startActivity(intent)
        }
    }

    /** [value] itself when it is a full link; a path ("/pages/faq") on the store's site. */
    internal fun absoluteUrl(value: String): String {
        // Anything containing "://" is taken as a full link; other values are paths, and a path
        // stays unchanged when no store URL is set.
        if (value.contains("://")) return value
        return storeUrl(value.trimStart('/')) ?: value
    }

    /** The store's site address with [path] ("products/x") appended; null without a store URL. */
    internal fun storeUrl(path: String): String? {
        // Trailing slashes are dropped here and absoluteUrl strips leading ones from paths, so the
        // join has exactly one slash. A store URL without a scheme gets https.
        var base = AppConstants.STORE_URL.orEmpty().trim().trimEnd('/')
        if (base.isEmpty()) return null
        if (!base.contains("://")) base = "https://$base"
        return if (path.isEmpty()) base else "$base/$path"
    }
}
