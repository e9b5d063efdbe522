/*
 * A stateless helper object. Its only mutable data is customerIdCache, plus the AppConstants
 * colour fields that applyColors writes. Colour values flow from a response into AppConstants
 * through colorSetters once ColorValidator accepts them, and are read back by toolbar, title and
 * system bar styling through parseColorOrNull, so an invalid stored value just skips that styling.
 * Customer and variant ids go through lastGidSegment, which accepts a plain or Base64 gid;
 * customer results and their SHA-256 hex digests are memoised until clearCachedUserData. Header
 * building tries AppInitAuthManager first and falls back to the signed legacy token, and the UI
 * messages check that the activity is alive and log failures instead of throwing.
 */
package com.qualaro.utils

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.manager.PreferenceManager
import com.qualaro.robin.kotlin.utility.AppInitAuthManager
import com.qualaro.robin.kotlin.utility.ColorValidator
import com.qualaro.robin.kotlin.utility.UrlTokenGenerator
import com.qualaro.robin.kotlin.utility.AppUtils
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.roundToInt
import org.json.JSONObject

/**
 * Store colours (parsing, light/dark checks, toolbar and system bar styling), digests and ids
 * derived from Shopify ids, the legacy Authorization header, and small UI messages (toasts,
 * alerts, the no-network dialog).
 */
object ColorUtils {

    /** Told to retry what failed once the shopper asks for it from the no-network dialog. */
    interface Callback {
        /**
         * Receives the flow string that was given to showNetworkError, unchanged, when the
         * dialog's retry runs.
         */
        fun playCurrentVideo(flow: String)
    }

    /**
     * Shown by showAlert whenever its message is null or blank.
     */
    private const val GENERIC_ERROR_TEXT = "Something went wrong. Please try again."

    /**
     * Values derived from the signed-in customer's id (decoded ids and their digests), kept so
     * they are computed once per customer. Cleared on logout.
     */
    private val customerIdCache = ConcurrentHashMap<String, String>()

    /** Store colour keys of a response and the AppConstants colour each one sets. */
    private val colorSetters: Map<String, (String) -> Unit> = mapOf(
        "primary_color" to { value -> AppConstants.PRIMARY_COLOR = value },
        "primary_text_color" to { value -> AppConstants.PRIMARY_TEXT_COLOR = value },
        "accent_color" to { value -> AppConstants.ACCENT_COLOR = value },
        "badge_color" to { value -> AppConstants.BADGE_COLOR = value },
        "buy_button_color" to { value -> AppConstants.BUY_BUTTON_COLOR = value },
        "options_bg_color" to { value -> AppConstants.OPTIONS_BG_COLOR = value },
        "toolbar_color" to { value -> AppConstants.TOOLBAR_COLOR = value },
        "toolbar_content_color" to { value -> AppConstants.TOOLBAR_CONTENT_COLOR = value },
        "system_bar_color" to { value -> AppConstants.SYSTEM_BAR_COLOR = value },
    )

    // ───────────── Digests and ids ─────────────

    /** SHA-256 of the UTF-8 bytes of [input]. */
    fun computeDigest(input: String?): ByteArray {
        // A null input digests the same as "", and the result is always 32 bytes. getInstance is
        // called on each use, so no MessageDigest instance is shared between threads.
        return MessageDigest.getInstance("SHA-256").digest(input.orEmpty().toByteArray(StandardCharsets.UTF_8))
    }

    /** Lowercase hex of [digest], two characters per byte; null for no digest. */
    fun formatDigest(digest: ByteArray?): String? {
        if (digest == null) return null
        val hex = StringBuilder(digest.size * 2)
        for (byte in digest) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, so it prints "ff"
            // instead of a sign-extended value. The high nibble is written first, then the low
            // one.
            val value = byte.toInt() and 0xFF
            hex.append(Character.forDigit(value ushr 4, 16)).append(Character.forDigit(value and 0x0F, 16))
        }
        return hex.toString()
    }

    /** The text of any id (String, Long...), "" for none. */
    fun asString(value: Any?): String = value?.toString().orEmpty()

    /**
     * The numeric Shopify id of a customer id, which the storefront hands out either as
     * "gid://shopify/Customer/123" or Base64 of it. A plain id comes back unchanged.
     */
    fun decodeCustomer(customerId: String?): String {
        val id = customerId.orEmpty().trim()
        if (id.isEmpty()) return ""
        return customerIdCache.getOrPut("decoded:$id") { lastGidSegment(id, "Customer") ?: id }
    }

    /** The customer id as the backend's customer_id parameter expects it; null without an id. */
    fun formatUserId(customerId: String?): String? {
        // A blank input returns null here, while decodeCustomer would return "", so an absent id
        // and an empty value stay distinguishable.
        if (customerId.isNullOrBlank()) return null
        return decodeCustomer(customerId)
    }

    /** A SHA-256 hex digest of the decoded customer id, so the raw id is not handed out. */
    @JvmStatic
    fun hashCustomerId(customerId: String?): String {
        val decoded = decodeCustomer(customerId)
        if (decoded.isEmpty()) return ""
        // The digest is keyed by the decoded id, so the gid and the Base64 forms of one customer
        // share a single cached hash.
        return customerIdCache.getOrPut("hash:$decoded") { formatDigest(computeDigest(decoded)).orEmpty() }
    }

    /** Forgets everything derived from the signed-in customer. */
    fun clearCachedUserData() {
        // Drops both decoded ids and digests; the next call recomputes them from whatever id it is
        // given.
        customerIdCache.clear()
    }

    /** The numeric variant id of a cart product's optionString (a variant gid, plain or Base64). */
    fun parseVariantId(optionString: String?): String {
        val value = optionString.orEmpty().trim()
        if (value.isEmpty()) return ""
        // Not cached. A value that holds no ProductVariant gid comes back trimmed but otherwise
        // unchanged.
        return lastGidSegment(value, "ProductVariant") ?: value
    }

    /** The variant id sent for a line item of a one-click checkout. */
    fun variantIdFromOptionString(optionString: String?): String = parseVariantId(optionString)

    /**
     * For "gid://shopify/<type>/42?x=y", or Base64 of it, returns "42"; null when [value] is
     * neither.
     */
    private fun lastGidSegment(value: String, type: String): String? {
        val marker = "/$type/"
        // The marker test on the raw value comes first, so a plain gid is never sent through
        // Base64 decoding.
        val plain = if (value.contains(marker)) value else decodeBase64(value)
        if (plain == null || !plain.contains(marker)) return null
        return plain.substringAfterLast(marker).substringBefore("?").ifEmpty { null }
    }

    private fun decodeBase64(value: String): String? {
        return try {
            String(Base64.decode(value, Base64.DEFAULT), StandardCharsets.UTF_8)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    // ───────────── Authorization ─────────────

    /**
     * The legacy Authorization header: a JWT over the full URL and the method, signed with the
     * key of the environment BASE_API_URL points at. "" when no token could be made.
     */
    @JvmStatic
    fun getAuthorizationHeader(url: String, method: String): String {
        return try {
            val token = UrlTokenGenerator().generateLiveToken(url, method)
            // A blank token yields "" rather than "Bearer ", so no empty bearer header is ever
            // produced.
            if (token.isBlank()) AppConstants.EMPTY_STRING else "Bearer $token"
        } catch (e: Exception) {
            // Any failure while signing is logged through MyApplicationKt and also ends in "".
            MyApplicationKt.logException(e, false)
            AppConstants.EMPTY_STRING
        }
    }

    /**
     * The header a direct request sends: the app-init (or admin) header when one resolves,
     * else the legacy header. A signing failure falls back rather than throws; the declared
     * NoSuchAlgorithmException is the one Java callers written against the signing catch.
     */
    @JvmStatic
    @Throws(java.security.NoSuchAlgorithmException::class)
    fun buildAuthorizationHeader(url: String, method: String): String {
        return try {
            val resolved = AppInitAuthManager.resolveAuthorizationHeader(url, method)
            // An empty result from AppInitAuthManager falls back to the legacy header, not only an
            // exception does.
            resolved.ifEmpty { getAuthorizationHeader(url, method) }
        } catch (e: Exception) {
            MyApplicationKt.logException(e, false)
            // Both fallbacks call getAuthorizationHeader, which catches its own exceptions, so
            // this method returns a string on every path despite the declared exception.
            getAuthorizationHeader(url, method)
        }
    }

    /** The multipass token saved at login, "" when there is none. */
    fun getMultiPassAccessToken(): String =
        PreferenceManager.getOrDefault("MULTI_PASS_ACCESS_TOKEN", AppConstants.EMPTY_STRING).toString()

    /**
     * True when the signed-in shopper can be logged in to the storefront with multipass: the
     * multipass login was used and its token is still saved. Logout clears both.
     */
    fun isNativeCheckoutReady(): Boolean {
        // getOrDefault returns Any, so the value is turned into text and parsed. Only "true", in
        // any case, counts as enabled; any other stored value is false.
        val enabled = PreferenceManager.getOrDefault("MULTI PASS ENABLE", false).toString().toBoolean()
        return enabled && getMultiPassAccessToken().isNotBlank()
    }

    // ───────────── Colours ─────────────

    /**
     * Takes over the store colours a response carries, at the top level or under "colors",
     * for example {"colors": {"primary_color": "#1A2B3C"}}. Values that are not "#RRGGBB" or
     * "#AARRGGBB" are ignored, so the current colours stay.
     */
    @JvmStatic
    fun applyColors(response: JSONObject?) {
        if (response == null) return
        // Reads the top level first, then "colors", so a valid nested value overwrites a top-level
        // one for the same key. listOfNotNull drops a missing nested object.
        val sources = listOfNotNull(response, response.optJSONObject("colors"))
        for (source in sources) {
            for ((key, setter) in colorSetters) {
                // optString falls back to "", so an absent key fails the hex check and leaves its
                // colour as it was.
                val value = source.optString(key, "").trim()
                if (ColorValidator.isValidHex(value)) setter(value)
            }
        }
    }

    /**
     * True for a light colour, on which dark text reads better: perceived brightness
     * (0.299 R + 0.587 G + 0.114 B) of at least half the scale.
     */
    fun isLightColor(color: Int): Boolean {
        val brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)
        // Example: pure red 0xFFFF0000 gives 0.299 × 255 ≈ 76, and 76 / 255 ≈ 0.30, so it counts
        // as dark. White gives 1.0 and counts as light. Alpha is ignored.
        return brightness / 255.0 >= 0.5
    }

    /**
     * True when elements drawn in the toolbar's style (letter avatars...) should take the
     * toolbar colours: the toolbar has a valid colour that is not light. On a light toolbar
     * they are drawn inverted instead.
     */
    fun useToolbarColors(): Boolean {
        val toolbarColor = AppConstants.TOOLBAR_COLOR.orEmpty()
        // isValidHex runs first, so parseColor never sees an invalid string. An empty or missing
        // toolbar colour gives false.
        return ColorValidator.isValidHex(toolbarColor) && !isLightColor(Color.parseColor(toolbarColor))
    }

    /** The store's global placeholder image, once the splash has loaded it. */
    fun getPlaceholderImage(): Drawable? = AppConfig.globalPlaceholder

    private fun parseColorOrNull(value: String?): Int? {
        val text = value.orEmpty().trim()
        // Returns null instead of letting Color.parseColor throw, so each styling call can skip
        // its step with ?.let.
        return if (ColorValidator.isValidHex(text)) Color.parseColor(text) else null
    }

    // ───────────── Sizes ─────────────

    fun dpToPx(dp: Double): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

    /**
     * Delegates to dpToPx, which rounds to the nearest pixel: 1 dp at density 2.625 gives 2.625,
     * rounded to 3 px. The density comes from Resources.getSystem, the system-wide metrics.
     */
    fun dpToPixels(dp: Int): Int = dpToPx(dp.toDouble())

    // ───────────── State checks ─────────────

    /** False once the activity is finishing or destroyed, when no dialog may be shown on it. */
    fun isActivityAlive(activity: Activity?): Boolean {
        // isDestroyed is checked as well, because a destroyed activity need not be finishing, for
        // example after a configuration change.
        return activity != null && !activity.isFinishing && !activity.isDestroyed
    }

    /** True when the active network can reach the internet. */
    fun isNetworkAvailable(context: Context?): Boolean {
        if (context == null) return false
        return try {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
            // No active network, or no capabilities for it, counts as offline.
            // NET_CAPABILITY_INTERNET means the network claims internet access, not that the
            // access was validated.
            val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } catch (e: Exception) {
            // A failure such as a missing network-state permission is logged and reported as
            // offline rather than thrown.
            MyApplicationKt.logException(e, false)
            false
        }
    }

    /**
     * Same result as isNetworkAvailable, including false for a null context.
     */
    fun isConnected(context: Context?): Boolean = isNetworkAvailable(context)

    // ───────────── Messages ─────────────

    /**
     * The app's no-internet dialog; its retry button calls back [callback] with [flow] when the
     * network is back.
     */
    fun showNetworkError(activity: Activity?, callback: Callback?, flow: String) {
        if (!isActivityAlive(activity)) return
        // The !! holds because isActivityAlive is false for null. A null callback still lets the
        // dialog show, but its retry then calls nothing here.
        AppUtils.showNoInternetDialog(activity!!) {
            callback?.playCurrentVideo(flow)
        }
    }

    fun showConnectionError(activity: Activity?, callback: Callback?, flow: String) {
        // Behaves exactly like showNetworkError.
        showNetworkError(activity, callback, flow)
    }

    /** A short toast; nothing without a context or a text. */
    fun showToast(context: Context?, message: String?) {
        showToastOfLength(context, message, Toast.LENGTH_SHORT)
    }

    fun showToastMessage(context: Context?, message: String?) {
        showToastOfLength(context, message, Toast.LENGTH_SHORT)
    }

    /** A server or app message; an empty one is not shown. */
    fun showMessage(context: Context?, message: String?) {
        // Uses LENGTH_LONG, unlike showToast and showToastMessage, which use LENGTH_SHORT.
        showToastOfLength(context, message, Toast.LENGTH_LONG)
    }

    /** An error stays longer on screen than a plain toast. */
    fun showErrorToast(context: Context?, message: String?) {
        showToastOfLength(context, message, Toast.LENGTH_LONG)
    }

    private fun showToastOfLength(context: Context?, message: String?, length: Int) {
        // A blank message, e.g. "  ", is dropped just like a null one.
        if (context == null || message.isNullOrBlank()) return
        // Only an Activity context is checked for being alive; an application context always
        // passes this step.
        if (context is Activity && !isActivityAlive(context)) return
        try {
            Toast.makeText(context, message, length).show()
        } catch (e: Exception) {
            MyApplicationKt.logException(e, false)
        }
    }

    /**
     * An alert with an OK button. A blank message shows the generic error text; an activity
     * that is gone shows nothing.
     */
    fun showAlert(activity: Activity?, title: String?, message: String?) {
        if (!isActivityAlive(activity)) return
        try {
            // The !! holds after the alive check. ifBlank maps both "" and "  " to null, so the
            // elvis picks the generic text, and the OK button only dismisses the dialog.
            val builder = AlertDialog.Builder(activity!!)
                .setMessage(message?.ifBlank { null } ?: GENERIC_ERROR_TEXT)
                .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
            if (!title.isNullOrBlank()) builder.setTitle(title)
            // Showing can still fail if the activity's window has gone since the check; the catch
            // logs that instead of letting it propagate.
            builder.show()
        } catch (e: Exception) {
            MyApplicationKt.logException(e, false)
        }
    }

    // ───────────── Toolbar and system bars ─────────────

    /** Sets the action bar title, in the store's toolbar content colour when it has one. */
    fun setToolbarTitle(activity: AppCompatActivity?, title: String?) {
        val actionBar = activity?.supportActionBar ?: return
        val text = title.orEmpty()
        // An invalid or missing content colour leaves the title as plain text, so the theme's
        // colour applies.
        val contentColor = parseColorOrNull(AppConstants.TOOLBAR_CONTENT_COLOR)
        if (contentColor == null) {
            actionBar.title = text
        } else {
            val styled = SpannableString(text)
            // The span runs from 0 to the text length, so every character of the title takes the
            // store's toolbar content colour.
            styled.setSpan(ForegroundColorSpan(contentColor), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            actionBar.title = styled
        }
    }

    /** Styles the action bar in the store's toolbar colour, with a back arrow and [title]. */
    fun setupToolbar(activity: AppCompatActivity, title: String?) {
        // Without a support action bar, for example under a theme without one, nothing is styled,
        // not even the title.
        val actionBar = activity.supportActionBar ?: return
        actionBar.setDisplayHomeAsUpEnabled(true)
        // The background changes only for a valid toolbar colour; otherwise the theme's background
        // stays.
        parseColorOrNull(AppConstants.TOOLBAR_COLOR)?.let { actionBar.setBackgroundDrawable(ColorDrawable(it)) }
        setToolbarTitle(activity, title)
    }

    /**
     * Colours the status bar; the icons of the view [parentId] (the screen's root) turn dark
     * on a light colour and light on a dark one.
     */
    fun setSystemBarColor(activity: Activity?, color: Int, parentId: Int) {
        if (activity == null) return
        try {
            val window = activity.window
            window.statusBarColor = color
            // Falls back to the decor view when the given id is not found in the activity's
            // layout.
            val parent: View = activity.findViewById<View>(parentId) ?: window.decorView
            // isAppearanceLightStatusBars set to true means dark icons. It is chosen for a light
            // bar colour by the same brightness test as isLightColor.
            WindowCompat.getInsetsController(window, parent).isAppearanceLightStatusBars = isLightColor(color)
        } catch (e: Exception) {
            MyApplicationKt.logException(e, false)
        }
    }

    /**
     * Back on a screen: the language may have been switched by the system meanwhile, and the
     * store colours may have been updated by a response, so both are applied again.
     */
    fun onScreenResume(context: Context?, activity: Activity?) {
        // Applies the locale first, then the colours. A missing or invalid SYSTEM_BAR_COLOR skips
        // the status bar, and so does a null activity.
        TranslationUtils.applyLocale(context)
        parseColorOrNull(AppConstants.SYSTEM_BAR_COLOR)?.let { color ->
            activity?.let { setSystemBarColor(it, color, android.R.id.content) }
        }
    }

    // ───────────── Analytics ─────────────

    /**
     * Starts the app's Google Analytics trackers (the plain one and the one tracking screens
     * automatically) when the store has an analytics key.
     */
    fun initAnalytics(context: Context) {
        try {
            // Without an analytics key the method returns early and creates no tracker.
            if (AppConstants.ANALYTIC_KEY.orEmpty().isEmpty()) return
            // Uses the application context when it is a MyApplicationKt; otherwise it falls back
            // to the static instance getter.
            val application = context.applicationContext as? MyApplicationKt ?: MyApplicationKt.getApplicationInstance()
            // Both getters are called only for their effect; their results are not kept.
            application.getDefaultTracker()
            application.getAutoActivityTracker()
        } catch (e: Exception) {
            // Any failure while starting the trackers is logged, and the caller continues
            // normally.
            MyApplicationKt.logException(e, false)
        }
    }
}
