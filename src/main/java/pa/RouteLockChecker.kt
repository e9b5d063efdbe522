/*
 * Decides whether the whole store is closed to the current visitor and opens the gate page for a
 * closed route. check reads the sign-in state (a loaded user, or else a stored access token) and
 * wraps the answer in a Result. When the result is locked, the caller passes its reason to
 * redirect, which builds the store URL and starts the in-app browser. The two calls share no
 * state, so the lock reason reaches redirect only through the caller.
 */
package pa

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.qualaro.model.AppConstants
import com.qualaro.model.User2
import com.qualaro.robin.activity.BrowserActivity
import com.qualaro.robin.kotlin.data.manager.PreferenceManager

/**
 * Locked routes: parts of the store open only to signed-in customers. The splash asks whether the
 * whole store is locked for the current visitor and, if so, sends them to the store's login page
 * instead of the home screen.
 */
class RouteLockChecker {

    /**
     * Immutable answer of check. In this file only check builds locked results, and always with
     * REASON_LOGIN_REQUIRED as the reason.
     */
    class Result(private val locked: Boolean, private val reason: String) {
        fun isLocked(): Boolean = locked

        /** Why the route is locked, or "" when it is open. */
        fun lockReason(): String = reason
    }

    /**
     * With entireStore the store is locked unless a customer is signed in. Without it the start
     * route is open; single products, collections and pages are checked where they open.
     */
    fun check(context: Context, entireStore: Boolean): Result {
        // Both conditions are needed: without entireStore a visitor is never locked here, even
        // when signed out.
        if (entireStore && !isCustomerSignedIn()) return Result(true, REASON_LOGIN_REQUIRED)
        return Result(false, "")
    }

    /**
     * Opens the locked route's gate in the in-app browser: the store's login page for a login
     * lock, which sends the customer back to the route afterwards, or the route itself otherwise.
     * The route is the product, collection or page whose handle is given, else the store's home.
     * The context may be the application's, so the screen starts in a new task.
     */
    fun redirect(
        context: Context,
        productHandle: String,
        collectionHandle: String,
        entireStore: Boolean,
        pageHandle: String,
        lockReason: String,
        title: String
    ) {
        // The first non-empty handle wins, in the order product, collection, page, and entireStore
        // overrides them all. For example, product handle hat with collection handle summer gives
        // /products/hat.
        val routePath = when {
            entireStore -> "/"
            productHandle.isNotEmpty() -> "/products/$productHandle"
            collectionHandle.isNotEmpty() -> "/collections/$collectionHandle"
            pageHandle.isNotEmpty() -> "/pages/$pageHandle"
            else -> "/"
        }
        // Trailing slashes are cut because every route path starts with /, so a store URL ending
        // in / and the path /products/hat still join with a single slash.
        val storeUrl = AppConstants.STORE_URL.trimEnd('/')
        // Only the login reason leads to the login page. There the route path is percent-encoded
        // as the return_url value, so /products/hat is sent as %2Fproducts%2Fhat.
        val url = if (lockReason == REASON_LOGIN_REQUIRED) {
            "$storeUrl/account/login?return_url=${Uri.encode(routePath)}"
        } else {
            storeUrl + routePath
        }
        val intent = Intent(context, BrowserActivity::class.java).apply {
            putExtra("url", url)
            putExtra("screenName", title)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    /** A customer counts as signed in with a loaded user or a stored access token. */
    private fun isCustomerSignedIn(): Boolean {
        // A loaded user is enough on its own; the stored token is read only when no user is
        // loaded.
        if (User2.getCurrentUser() != null) return true
        // toString accepts whatever type the preference holds, and a missing or empty token counts
        // as signed out.
        return PreferenceManager.getOrDefault("USER ACCESS TOKEN", "").toString().isNotEmpty()
    }

    companion object {
        /**
         * The reason check puts into a locked Result and the value redirect compares lockReason
         * with to choose the login page.
         */
        const val REASON_LOGIN_REQUIRED = "login_required"
    }
}
