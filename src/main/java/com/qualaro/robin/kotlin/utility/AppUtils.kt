/*
 * Collects the app's shared helpers and a few process-wide values in the companion object of
 * AppUtils: market-country resolution, price and discount rendering on text views, image loading
 * through Glide, date formatting, address and ID encoding, dialogs, logout teardown and metric
 * payloads. Most helpers read global settings from AppConfig and AppConstants, and write login
 * data through PreferenceManager and FlagStore, so logoutUser, logoutIfNewAccount and
 * clearAllSessionData must stay in step with the keys that getClientInfo, hasSavedCredentials and
 * isTokenExpired read. initialize should run at startup so that isoDateFormatUtc works in UTC,
 * while the date formatters reassign isoDateFormat's zone on each call. The progress helpers share
 * the single alertDialog reference, and the dialog builders restyle their views after show().
 * Failures are mostly caught and printed, so callers usually get a default value instead of an
 * exception.
 */
package com.qualaro.robin.kotlin.utility

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Base64
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Adapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.R as AppCompatR
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.os.ConfigurationCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.shopify.buy3.Storefront
import com.qualaro.engineeringmetrics.EngineeringMetrics
import com.qualaro.engineeringmetrics.MetricsContextProvider
import com.qualaro.image.QualaroImageView
import com.qualaro.model.Address
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.DynamicObject
import com.qualaro.model.OptionValue
import com.qualaro.model.Product
import com.qualaro.model.ProductVariant
import com.qualaro.model.User2
import com.qualaro.model.Widget
import com.qualaro.robin.activity.OrderSummaryActivity
import com.qualaro.robin.kotlin.ui.home.fragment.HomeFragment
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.customWidget.CustomTextView
import com.qualaro.robin.kotlin.data.manager.PreferenceManager
import com.qualaro.robin.kotlin.data.model.response.LoginResponse
import com.qualaro.robin.kotlin.data.model.response.PushNotification
import com.qualaro.robin.kotlin.data.model.response.address.AddressResponse
import com.qualaro.robin.kotlin.lowCode.LowCodeHelper
import com.qualaro.robin.kotlin.ui.prelandingpage.activity.PreLandingActivity
import com.qualaro.robin.kotlin.ui.splash.activity.SplashActivityKt
import com.qualaro.utils.AnalyticsUtils
import com.qualaro.utils.BooleanUtils
import com.qualaro.utils.ColorUtils
import com.qualaro.utils.ImageLoader
import com.qualaro.utils.PriceFormatter
import com.qualaro.utils.RedirectionUtils
import com.qualaro.utils.TranslationUtils
import com.qualaro.widget.other.FontTextView
import com.qualaro.widget.verticallist.cart.CartListView
import api.QualaroApi
import client.ClientInfo
import clevertap.CleverTapManager
import country.CountryInfo
import countdown.CountdownTimer
import databinding.DialogNoInternetBinding
import app.viewmodel.WishlistViewModel
import livevideo.LiveVideoConfig
import logging.CheckoutSource
import logging.LogLevel
import com.qualaro.robin.R
import session.SessionTracker
import cart.CartChecks
import database.DbHelper
import flags.FlagStore
import metrics.MetricKey
import tracking.TrackerType
import translations.AlertStrings
import translations.DateStrings
import translations.DiscountStrings
import translations.ProductStrings
import webengage.WebEngageTracker
import app.payload.CartProduct
import app.payload.ProductListRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.jsoup.Jsoup
import java.net.MalformedURLException
import java.net.URL
import java.nio.charset.StandardCharsets
import java.security.SecureRandom
import java.sql.Timestamp
import java.text.DateFormat
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.pow

/**
 * Holds no state of its own. Every helper is a companion member, and the nested DialogAction is
 * the callback type that showActionDialog, showConfirmationDialog and
 * showAppUpdateDialogWithAction invoke from their positive button.
 */
class AppUtils {

    /**
     * The companion is named Helpers, so Java sees these members on AppUtils.Helpers. Its fields
     * (the two ISO formats and alertDialog) are process-wide and shared by every caller on every
     * screen.
     */
    companion object Helpers {

        /** The helpers under the names callers use: AppUtils.helpers.x, AppUtils.environment, ... */
        @JvmField val helpers: Helpers = this
        /**
         * Both properties are computed on each read rather than stored. environment reflects the
         * current sandbox flag, and reading marketCountry reruns getMarketCountry, which also
         * rewrites AppConfig.marketCountry.
         */
        val environment: String @JvmName("environment") get() = getEnvironment()
        val marketCountry: String @JvmName("marketCountry") get() = getMarketCountry()
        /**
         * Alias of getClientInfo. It builds a fresh ClientInfo on every call, so the user id and
         * token reflect whoever is logged in at that moment.
         */
        fun buildClientInfo(): ClientInfo = getClientInfo()

        /** A search typed in the search screen is titled by its results header, not the caller's toolbarTitle. */
        fun ignoresToolbarTitle(source: String?): Boolean = source.equals("SearchActivity", ignoreCase = true)

        /** Sets up the helpers' shared state when the app starts. */
        fun initialize(context: Context, application: Application) {
            // Pins only the UTC format; until this runs, isoDateFormatUtc formats and parses in
            // the device's default zone. isoDateFormat gets no zone here; formatTimeDisplay and
            // formatDateString assign one on each call.
            isoDateFormatUtc.timeZone = TimeZone.getTimeZone("UTC")
        }

        /** A PKCE code verifier: 32 random bytes, base64url without padding (43 characters). */
        fun generateCodeVerifier(): String {
            val bytes = ByteArray(32)
            SecureRandom().nextBytes(bytes)
            return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        }

        /**
         * Shared, mutable format whose trailing Z is a quoted literal. The Z is matched as text
         * and never read as a zone, so parsing and formatting use whatever zone was last assigned
         * to this instance. formatDateString leaves it on GMT and formatTimeDisplay sets it per
         * call; toEpochSeconds and getCurrentTimeMillisParsed inherit that zone.
         */
        @SuppressLint("SimpleDateFormat")
        val isoDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")

        /**
         * Same pattern as isoDateFormat, but its zone is set to UTC once, in initialize, and is
         * not reassigned anywhere here. A format-then-parse round trip through it therefore
         * returns the same instant to the millisecond.
         */
        @SuppressLint("SimpleDateFormat")
        val isoDateFormatUtc = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")

        /**
         * The one progress dialog that the loader helpers share. showProgressLoader creates and
         * reuses it, showTemplateProgress overwrites it, and dismissAlertDialog dismisses and
         * clears it. Null means no loader is held.
         */
        var alertDialog: AlertDialog? = null

        /**
         * Builds the identity sent with API requests. The user id is the current user's id, or
         * empty when no user is logged in. The other fields follow ClientInfo's constructor order:
         * platform, OS release, a fixed build literal, app version, user id, device hash, preview
         * flag, session id, app id and access token.
         */
        @JvmStatic
        fun getClientInfo(): ClientInfo {
            val userId: String? = if (User2.getCurrentUser() != null) User2.getCurrentUser().id else ""
            var accessToken: String? =
                PreferenceManager.getValue("USER ACCESS TOKEN", AppConstants.EMPTY_STRING).toString()
            // A logged-in user's token takes priority over the stored preference, even when the
            // preference is non-empty. The else branch only replaces an empty stored value with
            // AppConstants.EMPTY_STRING.
            if (User2.getCurrentUser() != null) {
                accessToken = User2.getCurrentUser().accessToken
            } else if (accessToken!!.isEmpty()) {
                accessToken = AppConstants.EMPTY_STRING
            }
            // The raw ANDROID_ID is not placed in ClientInfo. APP_ID is appended to it, and the
            // joined string is passed through ColorUtils.computeDigest and formatDigest, so the
            // app id is part of the hashed input.
            val deviceHash: String? = ColorUtils.formatDigest(
                ColorUtils.computeDigest(
                    Settings.Secure.getString(
                        MyApplicationKt.getAppContext().contentResolver,
                        "android_id"
                    ) + AppConstants.APP_ID
                )
            )
            return ClientInfo(
                "ANDROID",
                Build.VERSION.RELEASE,
                "15",
                AppConstants.QUALARO_VERSION,
                userId!!,
                deviceHash!!,
                AppConstants.HAS_PREVIEW_MODE_ENABLED.toString(),
                AppConfig.sessionId,
                AppConstants.APP_ID,
                accessToken!!
            )
        }

        /**
         * Returns a copy of CountryInfo's built-in entry with the caller's display name in place
         * of the built-in one, keeping the code, phone code and flag. The result is null when
         * CountryInfo.fromCode doesn't know the code, and also when countryName is null, so a
         * known code alone is not enough.
         */
        fun getCountryCodeInfo(countryCode: String?, countryName: String?): CountryInfo? {
            return CountryInfo.fromCode(countryCode)?.let {
                countryName?.let { name ->
                    CountryInfo(
                        it.code,
                        name,
                        it.phoneCode,
                        it.flag
                    )
                }
            }
        }

        /**
         * Accepts whatever Double.parseDouble accepts, which is broader than plain digits. "12.5",
         * "-3", "1e3", "NaN" and "Infinity" all give true, as do values with surrounding spaces,
         * since parseDouble trims them. "12abc", "1,000", null and blank input give false.
         */
        fun isNumeric(input: String?): Boolean {
            if (input == null || input.isBlank()) {
                return false
            }
            return try {
                java.lang.Double.parseDouble(input)
                true
            } catch (e: NumberFormatException) {
                false
            }
        }

        /**
         * Resolves the market country in this order: the stored GEO LOCATION MARKET COUNTRY CODE,
         * then the switched country code, then the country of the device's system locale, then the
         * uppercased network country ISO, then AppConstants.DEFAULT_COUNTRY. The result is cached
         * in AppConfig.marketCountry as well as returned. Any exception returns the default
         * country instead.
         */
        fun getMarketCountry(): String {
            try {
                // Resources.getSystem() gives the device-wide configuration, not the app's own
                // resources, so an in-app language override does not change the locale country
                // used below.
                var defaultLocale: Locale? = ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]
                if (defaultLocale == null) {
                    defaultLocale = Locale.getDefault()
                }
                val marketCountry =
                    PreferenceManager.getValue(
                        "GEO LOCATION MARKET COUNTRY CODE",
                        AppConstants.EMPTY_STRING
                    ).toString()
                val countrySwitch = PreferenceManager.getValue(
                    "GEO LOCATION SWITCHED COUNTRY CODE",
                    AppConstants.EMPTY_STRING
                ).toString()
                var country = ""
                // A stored market code wins over a switched one. When both are empty, country
                // stays empty and the device fallbacks below run.
                if (marketCountry.isNotEmpty()) {
                    country = marketCountry
                } else if (countrySwitch.isNotEmpty()) {
                    country = countrySwitch
                }
                // Written before the empty check, so a stored code reaches AppConfig directly, and
                // an empty one is replaced just below.
                AppConfig.marketCountry = country
                if (country.isEmpty()) {
                    val tm = MyApplicationKt.getAppContext()
                        .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    // Example: a locale with no region has an empty country, so a network ISO of
                    // "gb" becomes "GB". With neither a locale country nor a network ISO, the
                    // default country is used.
                    AppConfig.marketCountry =
                        if (defaultLocale!!.country.isNotEmpty()) defaultLocale.country else if (tm.networkCountryIso.isNotEmpty()) tm.networkCountryIso.uppercase(
                            Locale.ROOT
                        ) else AppConstants.DEFAULT_COUNTRY
                }
            } catch (e: Exception) {
                // Any failure returns AppConstants.DEFAULT_COUNTRY directly.
                // AppConfig.marketCountry keeps whatever was written before the failure.
                e.printStackTrace()
                return AppConstants.DEFAULT_COUNTRY
            }
            return AppConfig.marketCountry
        }

        /**
         * Recomputes AppConfig.marketCountry from the device alone, ignoring both stored country
         * preferences: locale country, then uppercased network ISO, then the default. The as? cast
         * turns a missing telephony service into the default rather than an exception. The single
         * assignment happens only after the whole expression is evaluated, so a failure leaves
         * AppConfig untouched.
         */
        fun updateMarketCountry() {
            try {
                var defaultLocale: Locale? = ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]
                if (defaultLocale == null) {
                    defaultLocale = Locale.getDefault()
                }
                val tm =
                    MyApplicationKt.getAppContext().getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                AppConfig.marketCountry =
                    if (defaultLocale!!.country.isNotEmpty()) {
                        defaultLocale.country
                    } else if (tm != null) {
                        if (tm.networkCountryIso.isNotEmpty()) tm.networkCountryIso.uppercase(Locale.ROOT) else AppConstants.DEFAULT_COUNTRY
                    } else {
                        AppConstants.DEFAULT_COUNTRY
                    }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Maps the resolved market code onto the Storefront enum by exact constant name, so the
         * code must match a constant such as "US". valueOf throws IllegalArgumentException for a
         * code with no constant, and that exception is not caught here. Null is returned only for
         * an empty code.
         */
        fun getCountryCodeEnum(): Storefront.CountryCode? {
            val country = getMarketCountry()
            return if (country.isNotEmpty()) Storefront.CountryCode.valueOf(country) else null
        }

        /**
         * Joins with '&', so the URL passed in is expected to carry a query already: "...?a=1"
         * becomes "...?a=1&market=US" when the market is US. Each call re-resolves the market and
         * so also refreshes AppConfig.marketCountry.
         */
        fun appendMarket(url: String): String {
            return url + "&market=" + getMarketCountry()
        }

        /**
         * Values are raw pixels. Views whose layout params don't support margins are left
         * unchanged, with no error. requestLayout is needed because mutating the params object in
         * place does not schedule a new layout pass.
         */
        fun setMargins(view: View, left: Int, top: Int, right: Int, bottom: Int) {
            if (view.layoutParams is ViewGroup.MarginLayoutParams) {
                val p = view.layoutParams as ViewGroup.MarginLayoutParams
                p.setMargins(left, top, right, bottom)
                view.requestLayout()
            }
        }

        /**
         * Groups variants only under the values of the product's first option. Example:
         * first-option values Red and Blue, with variants whose option1 is Red, Blue, Red, give
         * Red -> [v1, v3] and Blue -> [v2]. A value that no variant uses maps to an empty list.
         * The HashMap does not keep the option order, and matching is case-sensitive.
         */
        fun buildVariantMap(product: Product): HashMap<String, List<ProductVariant>> {
            val map: HashMap<String, List<ProductVariant>> =
                HashMap<String, List<ProductVariant>>()
            if (product.options.isNotEmpty()) {
                val optionValues = product.options[0].optionValues
                for (optionValue in optionValues) {
                    val filteredVariants: MutableList<ProductVariant> = ArrayList<ProductVariant>()
                    for (variant in product.variants) {
                        // A variant is listed under the value of its first option. With no
                        // options the map is empty.
                        if (variant.option1 == optionValue.name) {
                            filteredVariants.add(variant)
                        }
                    }

                    map[optionValue.name] = filteredVariants
                }
            }
            return map
        }

        /**
         * True for every title when hideDefaultVariantEnabled is set. Otherwise it is true only
         * for an exact, case-sensitive match with the translated default title.
         * isDefaultVariantTitle below is the case-insensitive check that also accepts
         * AppConstants.DEFAULT.
         */
        fun isHiddenDefaultVariant(productTitle: String): Boolean {
            return AppConfig.hideDefaultVariantEnabled || productTitle == getDefaultTitle()
        }

        /**
         * Passes AppConstants.DEFAULT_TITLE to TranslationUtils as the fallback argument for the
         * default-title key.
         */
        fun getDefaultTitle(): String {
            return TranslationUtils.fetchTranslation(
                ProductStrings.defaultTitle,
                AppConstants.DEFAULT_TITLE
            )
        }

        /**
         * Case-insensitive, so an all-lowercase copy of the translated title still matches. Either
         * the translated title or the AppConstants.DEFAULT constant counts.
         */
        fun isDefaultVariantTitle(productTitle: String): Boolean {
            return productTitle.equals(
                getDefaultTitle(),
                ignoreCase = true
            ) || productTitle.equals(AppConstants.DEFAULT, ignoreCase = true)
        }

        /**
         * Returns seconds since the epoch as a decimal string. The current time is formatted to
         * millisecond precision with its zone, parsed back, and integer-divided by 1000, so the
         * sub-second part is dropped: 5,999 ms gives "5". If parse returned null, the 1L fallback
         * would divide down to 0.
         */
        private fun getCurrentEpochSeconds(): String {
            val dtf: DateFormat =
                SimpleDateFormat("MMM dd yyyy HH:mm:ss.SSS zzz", Locale.getDefault())
            val now = Calendar.getInstance().time
            val nowAsISO = dtf.format(now)
            val epoch: Long = (dtf.parse(nowAsISO)?.time ?: 1L) / 1000
            return epoch.toString()
        }

        /**
         * Names a gallery JPEG after the current local time to the second, using a fixed US-locale
         * pattern: "Image_" + yyyyMMdd_HHmmss + ".jpg". Two saves within the same second get the
         * same display name.
         */
        private fun generateImageFileName(): String {
            return "Image_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date()) + ".jpg"
        }

        /**
         * Returns only the visible text of the parsed HTML. Jsoup's text() drops tags and
         * collapses runs of whitespace, so two paragraphs "a" and "b" on separate lines come back
         * as "a b".
         */
        fun stripHtml(htmlText: String): String {
            return Jsoup.parse(htmlText).text()
        }

        /**
         * A plain filled rectangle in the given ARGB color. Only its intrinsic width, 2 pixels, is
         * set, so its height comes from the bounds the host gives it.
         */
        fun createColorDrawable(color: Int): ShapeDrawable {
            val drawable = ShapeDrawable(
                RectShape()
            )
            drawable.intrinsicWidth = 2
            drawable.paint.color = color
            return drawable
        }

        /**
         * Has three outcomes. A blank URL gives null. An opaque URI, such as a mailto: or tel:
         * form with no slashes, gives an empty string because its query can't be read. Otherwise
         * the result is the decoded value of the first matching parameter, or null when it is
         * absent; "...?x=1&x=2" with "x" gives "1".
         */
        fun getQueryParam(url: String, queryParam: String): String? {
            if (url.isBlank()) {
                return null
            }
            val uri: Uri = Uri.parse(url) // Parse the URL to a Uri object
            return if (uri.isHierarchical) {
                uri.getQueryParameter(queryParam) // Get the specific query parameter
            } else ""
        }

        /**
         * Fills the view with AppConstants.ACCENT_COLOR at the given corner radius, in pixels. An
         * unparsable accent color throws inside parseColor; the exception is logged through
         * MyApplicationKt.logException and the previous background stays.
         */
        fun setRoundedBackground(view: View, cornerRadius: Float) {
            try {
                val drawable = GradientDrawable()
                drawable.cornerRadius = cornerRadius
                drawable.setColor(Color.parseColor(AppConstants.ACCENT_COLOR))
                view.background = drawable
            } catch (e: Exception) {
                MyApplicationKt.logException(e, true)
            }
        }

        /**
         * Both steps are needed. The URL constructor rejects unknown protocols and broken syntax,
         * and toURI additionally rejects characters that URL tolerates, such as a space inside the
         * host. Either failure returns false.
         */
        private fun isValidUrl(url: String): Boolean {
            return try {
                URL(url).toURI()
                true
            } catch (exception: java.lang.Exception) {
                false
            }
        }

        /**
         * Shows the member price beside the regular price. In metafield mode the metafield is a
         * multiplier applied to the selling price; otherwise AppConfig.membershipPercentage is a
         * percentage of it. The price shown is sellingPrice minus that reduction. The member row,
         * icon and container appear only when the reduction is positive, and the retail price and
         * discount views are then hidden.
         */
        fun updateMembershipPrice(
            sellingPrice: Float,
            tvMembershipPrice: FontTextView,
            ivMembership: QualaroImageView,
            clMembership: ConstraintLayout,
            decimalDisabled: Boolean,
            metaField: String,
            tvRetailPrice: FontTextView,
            tvDiscount: FontTextView?
        ) {
            var memPrice = 0.0f
            if (AppConfig.metafieldBasedPricing) {
                // A metafield that isn't a number, such as "abc", leaves memPrice at 0, which
                // hides the container below. Example: "0.1" with a selling price of 200 gives a
                // reduction of 20 and a member price of 180.
                if (metaField.isNotEmpty() && metaField.toFloatOrNull() != null) {
                    memPrice = metaField.toFloat() * sellingPrice
                }
            } else {
                val membershipPercantage: Int = AppConfig.membershipPercentage
                if (membershipPercantage > 0) {
                    // Example: 15 percent of 200 is 30, so the member price shown is 170. A
                    // percentage of 0 or less keeps the reduction at 0.
                    memPrice = (membershipPercantage / 100f) * sellingPrice
                }
            }
            // When membership pricing is disabled, none of the member views are touched here, but
            // the container is still hidden by the last statement.
            if (AppConfig.membershipPriceEnabled) {
                tvMembershipPrice.typeface = AppConstants.TYPEFACE_BOLD
                if ((AppConstants.BADGE_COLOR ?: "").isNotEmpty()) {
                    tvMembershipPrice.setTextColor(Color.parseColor(AppConstants.BADGE_COLOR))
                }
                tvMembershipPrice.textAlignment = View.TEXT_ALIGNMENT_CENTER
                tvMembershipPrice.text = PriceFormatter.formatPrice(sellingPrice - memPrice, decimalDisabled)
                tvMembershipPrice.visibility = if (memPrice > 0) View.VISIBLE else View.GONE
                if (memPrice > 0) {
                    tvRetailPrice.visibility = View.GONE
                    tvDiscount?.visibility = View.GONE
                }
                // Reads the visibility set just above, so the icon loads only when the member
                // price is actually shown.
                if (AppConfig.membershipIcon.isNotEmpty() && tvMembershipPrice.visibility == View.VISIBLE) {
                    ivMembership.loadImage(AppConfig.membershipIcon)
                    ivMembership.visibility = View.VISIBLE
                }
            }
            clMembership.visibility =
                if (AppConfig.membershipPriceEnabled && memPrice > 0) View.VISIBLE else View.GONE
        }

        /**
         * Writes the absolute saving into the translated discount template. Example: retail 100
         * and selling 80 give a discount of 20, and the default "{{amount}} OFF" becomes the
         * formatted 20 followed by " OFF". When the discount is 0 or negative, the view keeps its
         * previous text.
         */
        fun setDiscountText(retailPrice: Float, sellingPrice: Float, tvDiscount: FontTextView) {
            val discount: Float = retailPrice - sellingPrice
            if (discount > 0) {
                val discountFormat: String = TranslationUtils.fetchTranslation(
                    DiscountStrings.discountFormat,
                    "{{amount}} OFF"
                )!!
                val discountAmount: String = PriceFormatter.getFormattedCurrency(discount)
                var offerText: String = discountFormat
                // Percent signs are stripped from the template before the currency amount goes in,
                // so a template such as "{{amount}}% OFF" renders as the amount followed by "
                // OFF".
                if (offerText.contains("%")) {
                    offerText = offerText.replace("%", AppConstants.EMPTY_STRING)
                }
                offerText = offerText.replace("{{amount}}", discountAmount)
                tvDiscount.text = offerText
            }
        }

        /**
         * Applies the store-wide percentage discount to one price and shows the before and after
         * prices. The base is the retail price only when AppConfig.discountFrom is exactly
         * "compare_at_price"; any other value, including empty, uses the selling price. Failures
         * are printed and leave the views partly updated.
         */
        fun applyDiscountInAllPages(
            tvRetailPrice: FontTextView,
            tvSellingPrice: FontTextView,
            tvDiscount: FontTextView,
            retailPrice: Float,
            sellingPrice: Float
        ) {
            try {
                var basePrice = retailPrice
                if (AppConfig.discountFrom.isEmpty() || AppConfig.discountFrom != "compare_at_price") {
                    basePrice = sellingPrice
                }
                // Example: base 200 at 25 percent gives 200 - 200 / 100 * 25 = 150. The
                // struck-through price reads 200 and the selling price reads 150.
                val discountedPrice = basePrice - basePrice / 100.0f * AppConfig.discountInAllPagesPercentage.toFloat()
                tvRetailPrice.visibility = View.VISIBLE
                tvRetailPrice.paintFlags = tvRetailPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                tvRetailPrice.text = PriceFormatter.getFormattedCurrency(basePrice)
                tvSellingPrice.visibility = View.VISIBLE
                tvSellingPrice.text = PriceFormatter.getFormattedCurrency(discountedPrice)
                tvDiscount.visibility = View.VISIBLE
                // Shows either the amount saved, through setDiscountText (50 in the example
                // above), or the percentage converted with toInt followed by "% OFF", so 25 shows
                // as "25% OFF".
                if (AppConfig.showDiscountValue) {
                    setDiscountText(basePrice, discountedPrice, tvDiscount)
                } else {
                    tvDiscount.text = StringBuilder()
                        .append(AppConfig.discountInAllPagesPercentage.toInt())
                        .append("% OFF")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun setBackgroundColorCompat(view: View, color: Int) {
            view.setBackgroundColor(color)
        }

        /**
         * Loads a circle-cropped image and passes both callbacks to ImageLoadCallbacks, which
         * serves as the Glide request listener. Load results arrive through that listener. The
         * catch only covers exceptions thrown while the request is built, such as Glide.with
         * rejecting a destroyed activity context.
         */
        fun loadCroppedImageWithCallback(
            imageUrl: String,
            imageView: AppCompatImageView,
            context: Context,
            onSuccessHandled: () -> Unit,
            onFailureException: () -> Unit
        ) {
            try {
                Glide.with(context)
                    .load(imageUrl)
                    .centerCrop()
                    .apply(RequestOptions.circleCropTransform())
                    .listener(ImageLoadCallbacks(onSuccessHandled, onFailureException))
                    .into(imageView)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        /**
         * Plain load with Glide's defaults. Build-time exceptions are printed and the view is left
         * as it was.
         */
        fun loadImage(imageView: ImageView, imgUrl: String, context: Context) {
            try {
                Glide.with(context).load(imgUrl).into(imageView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * fitCenter scales the whole image to fit inside the view and keeps its aspect ratio, so
         * no part is cropped.
         */
        fun loadFitImage(imageView: ImageView, imgUrl: String, context: Context) {
            try {
                Glide.with(context)
                    .load(imgUrl)
                    .fitCenter()
                    .into(imageView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Center-crops, rounds the corners with a 20-pixel radius and cross-fades the image in.
         * Unlike the other loaders here it has no try, so an exception from Glide.with reaches the
         * caller.
         */
        fun loadRoundedImage(imageView: AppCompatImageView, imgUrl: String, context: Context) {
            Glide.with(context)
                .load(imgUrl)
                .centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(RequestOptions.bitmapTransform(RoundedCorners(20)))
                .into(imageView)
        }

        /**
         * Goes through the app's ImageLoader wrapper instead of calling Glide directly, with no
         * extra options and no catch.
         */
        fun loadImageDefault(imageView: ImageView, imgUrl: String, context: Context) {
            ImageLoader.with(context).load(imgUrl).into(imageView)
        }

        /**
         * Circle-crops the image into the view. A build-time failure is printed and the view is
         * left unchanged.
         */
        fun loadCircleImage(imageView: AppCompatImageView, imgUrl: String, context: Context) {
            try {
                Glide.with(context)
                    .load(imgUrl)
                    .apply(RequestOptions.circleCropTransform()).into(imageView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Tags the cart's box product with the chosen fulfilment: "delivery" in any letter case
         * gives SPDELIVERY, and every other value gives SPPICKUP. Only the first product whose ID
         * equals AppConfig.boxProduct's ID is changed. With no match, or with null
         * customAttributes, nothing changes.
         */
        fun setShippingOnProduct(shipping: String, productList: MutableList<Product>) {
            val product: Product? =
                productList.firstOrNull { it.productID == AppConfig.boxProduct.productID }
            if (product != null) {
                product.customAttributes?.put(
                    "shipping",
                    if (shipping.equals("delivery", ignoreCase = true)) "SPDELIVERY" else "SPPICKUP"
                )
            }
        }

        /**
         * SRC_IN keeps the image's alpha and replaces its colors with the given one, so
         * transparent pixels stay transparent and every opaque pixel takes that color.
         */
        fun setColorFilter(context: Context, color: Int, view: ImageView) {
            view.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }

        /**
         * The tint is AppConstants.OPTIONS_BG_COLOR when it is a non-empty string, otherwise the
         * dark_grey color resource. A non-empty value that parseColor can't read throws to the
         * caller.
         */
        fun setTintFromOptions(view: View, context: Context) {
            val defaultColor: Int = ContextCompat.getColor(context, R.color.dark_grey)
            val overrideColor: String = AppConstants.OPTIONS_BG_COLOR ?: ""
            val colorStateList: ColorStateList = ColorStateList.valueOf(
                if (overrideColor.isNotEmpty()) Color.parseColor(AppConstants.OPTIONS_BG_COLOR) else defaultColor
            )
            view.backgroundTintList = colorStateList
        }

        /**
         * Returns a new list without any product whose ID equals productID. Order is kept, the
         * input list is not modified, and every duplicate of that ID is dropped.
         */
        fun filterOutProduct(recentlyViewedMatchProducts: List<Product>, productID: String): List<Product> =
            mutableListOf<Product>()
                .also { filtered ->
                    for (product in recentlyViewedMatchProducts) {
                        if (product.productID != productID) {
                            filtered.add(product)
                        }
                    }
                }

        /**
         * Keeps each option value that at least one variant offers together with the current
         * selection. A variant qualifies when its option1 equals the first selected name and its
         * option2 equals the second; the predicate then decides whether that variant offers this
         * option. Example: selection [Red], variants (Red, S) and (Blue, M), options S and M, and
         * a predicate comparing option.name with option2 give [S]. Each option is added at most
         * once, in optionsList order.
         */
        fun filterOptionsBySelected(
            optionsList: List<OptionValue>,
            variantsList: List<ProductVariant>,
            selectedOptionValues: List<OptionValue?>,
            predicate: (String, ProductVariant) -> Boolean
        ): List<OptionValue> {
            val result: MutableList<OptionValue> = mutableListOf()

            for (option in optionsList) {
                for (variant in variantsList) {
                    var allMatch = true

                    for (i in selectedOptionValues.indices) {
                        val selected = selectedOptionValues[i]
                        // Only the first two selections are compared against real variant values.
                        // From index 2 on the variant value is null, so a non-null selection there
                        // never matches. A null selection entry matches only where the variant
                        // value is also null.
                        val variantValue = when (i) {
                            0 -> variant.option1
                            1 -> variant.option2
                            else -> null
                        }

                        // Early exit if mismatch
                        if (selected?.name != variantValue) {
                            allMatch = false
                            break
                        }
                    }

                    // Check custom condition
                    if (allMatch && predicate(option.name, variant)) {
                        result.add(option)
                        break
                    }
                }
            }

            return result
        }

        /**
         * Same as filterOptionsBySelected without a selection. An option is kept when the
         * predicate holds for any variant, and it is added once, in optionsList order. An empty
         * variants list yields an empty result.
         */
        fun filterOptionsByVariants(
            optionsList: List<OptionValue>,
            variantsList: List<ProductVariant>,
            predicate: (String, ProductVariant) -> Boolean
        ): List<OptionValue> {
            val result: MutableList<OptionValue> = mutableListOf()

            for (option in optionsList) {
                // Explicit loop checking for any match
                for (variant in variantsList) {
                    if (predicate(option.name, variant)) {
                        result.add(option)
                        break
                    }
                }
            }

            return result
        }

        /**
         * Uses scaledDensity, so the user's font-size setting scales the result, and truncates
         * rather than rounds: 14 sp at a scaled density of 2.625 is 36.75, returned as 36.
         */
        fun spToPx(value: Float, context: Context): Int {
            return (value * context.resources.displayMetrics.scaledDensity).toInt()
        }

        /**
         * Formats the current time with the shared isoDateFormat and parses it back, which yields
         * whole seconds since the epoch with the milliseconds dropped. Formatting and parsing
         * happen in the same zone, so the instant is preserved.
         */
        fun getCurrentTimeMillisParsed(): Long {
            val formattedNow = isoDateFormat.format(Date())
            return toEpochSeconds(formattedNow)
        }

        /**
         * The string must match yyyy-MM-dd'T'HH:mm:ss.SSS'Z', or parse throws ParseException.
         * Because the Z is literal, the text is read in the zone isoDateFormat currently holds,
         * which is GMT after any formatDateString call. TimeUnit truncates, so .999 still counts
         * toward the same second.
         */
        fun toEpochSeconds(time: String): Long {
            return TimeUnit.MILLISECONDS.toSeconds(isoDateFormat.parse(time)!!.time)
        }

        /**
         * param is only tested for null and for being a String; its contents are never read. For a
         * String param, AppConstants.EMPTY_STATE_SEARCH_RESULTS_PAGE is loaded directly as a URL.
         * Any other type treats that same value as JSON: the view may be sized from width and
         * height in dp, and the image comes from icon_url.
         */
        fun getIconForParam(param: Any?, imageView: ImageView) {
            if (param == null) return

            try {
                val jsonObject: JSONObject
                val url: String = if (param is String) {
                    AppConstants.EMPTY_STATE_SEARCH_RESULTS_PAGE.toString()
                } else {
                    jsonObject = JSONObject(AppConstants.EMPTY_STATE_SEARCH_RESULTS_PAGE.toString())
                    // Both keys must be present. Each is then converted to pixels, with 100 dp
                    // used when a key's value isn't an int. LinearLayout params are set, so the
                    // view's parent is expected to be a LinearLayout.
                    if (jsonObject.has("width") && jsonObject.has("height")) {
                        val width: Int = ColorUtils.dpToPixels(jsonObject.optInt("width", 100))
                        val height: Int = ColorUtils.dpToPixels(jsonObject.optInt("height", 100))
                        val params = LinearLayout.LayoutParams(width, height)
                        params.gravity = Gravity.CENTER
                        imageView.layoutParams = params
                    }
                    jsonObject.optString("icon_url", AppConstants.EMPTY_STRING)
                }

                // An empty URL, such as from JSON with no icon_url, leaves the view's current
                // image in place.
                if (url.isNotEmpty()) {
                    Glide.with(imageView.context)
                        .load(url)
                        .into(imageView)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Shortens a count to one decimal place plus a unit letter for each power of a thousand:
         * 999 gives "999", 1,500 gives "1.5k" and 2,300,000 gives "2.3M". Values below 1,000 use
         * the grouped fallback, and so do 0 and negatives. log10 of 0 is negative infinity and of
         * a negative number is NaN, and neither reaches exponent 3, so -5,000 prints as "-5,000"
         * with the default locale's separators.
         */
        fun formatCompactNumber(number: Long): String {
            val units = charArrayOf(' ', 'k', 'M', 'B', 'T', 'P', 'E')
            val value = number.toDouble()
            val exponent = floor(log10(value)).toInt()
            // Integer division picks the unit: exponents 3 to 5 give index 1 (k), and 6 to 8 give
            // index 2 (M). Long's maximum, about 9.2 x 10^18, has exponent 18 and reaches index 6
            // (E), the last entry, so the size check holds for every Long.
            val unitIndex = exponent / 3 // Find the right unit index

            return if (exponent >= 3 && unitIndex < units.size) {
                val formatted = value / 10.0.pow(3.0 * unitIndex)
                "${DecimalFormat("#0.0").format(formatted)}${units[unitIndex]}"
            } else {
                DecimalFormat("#,##0").format(number) // Fallback formatting
            }
        }

        /**
         * Delegates to ColorUtils.showToastMessage. A failure is logged as non-fatal through
         * MyApplicationKt.logThrowable and never reaches the caller.
         */
        fun showToast(mContext: Context, message: String) {
            try {
                ColorUtils.showToastMessage(mContext, message)
            } catch (e: Exception) {
                MyApplicationKt.logThrowable(e, false)
                e.printStackTrace()
            }
        }

        /**
         * Posts one system notification for each entry flagged for Android; entries whose
         * isAndroid is false or null are skipped. The entry's index in response.data becomes both
         * the notification id and the PendingIntent request code, so entries in one response don't
         * overwrite each other. A later response reuses ids 0, 1, ... and replaces the
         * notifications at those positions.
         */
        fun handlePushNotifications(context: Context, response: LoginResponse) {
            for ((index, pushNotification) in response.data.withIndex()) {
                if (pushNotification.isAndroid == true) {
                    showPushNotification(
                        context,
                        pushNotification,
                        index
                    )
                }
            }
        }

        /**
         * Tapping the notification opens SplashActivityKt with the entry's name, type and value as
         * extras, each defaulting to an empty string when data is null. With FLAG_UPDATE_CURRENT,
         * a PendingIntent that reuses a request code carries the newest extras.
         */
        private fun showPushNotification(context: Context, pushNotificationData: PushNotification, position: Int) {
            try {
                val intent = Intent(context, SplashActivityKt::class.java)
                intent.putExtra("name", pushNotificationData.data?.name ?: "")
                intent.putExtra("type", pushNotificationData.data?.type ?: "")
                intent.putExtra("value", pushNotificationData.data?.value ?: "")
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // From S onward a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
                // added there. Older versions take the flags without it.
                val pendingIntent: PendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent.getActivity(
                        context,
                        position,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                } else {
                    PendingIntent.getActivity(
                        context,
                        position,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )
                }
                // The channel is registered before the notification is built, because on versions
                // with notification channels a notification posted to an unregistered channel is
                // not shown. The builder uses the same id constant that createNotificationChannel
                // registers.
                createNotificationChannel(context)
                val notification: Notification =
                    NotificationCompat.Builder(context, AppConstants.EMPTY_STRING)
                        .setContentTitle(pushNotificationData.title ?: "")
                        .setContentText(pushNotificationData.content ?: "")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .build()
                val notificationManagerCompat: NotificationManagerCompat =
                    NotificationManagerCompat.from(context)
                // From TIRAMISU onward, posting also depends on the POST_NOTIFICATIONS grant that
                // hasNotificationPermission checks. Any exception in this method is printed, and
                // that notification is skipped.
                notificationManagerCompat.notify(position, notification)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Registers the channel with AppConstants.APP_NAME as its user-visible name and default
         * importance. Registering an id that already exists does not create a second channel, so
         * calling this before every notification does not duplicate it.
         */
        private fun createNotificationChannel(context: Context) {
            try {
                val channel = NotificationChannel(
                    AppConstants.EMPTY_STRING, AppConstants.APP_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                val notificationManager = context.getSystemService(
                    Context.NOTIFICATION_SERVICE
                ) as NotificationManager
                notificationManager.createNotificationChannel(channel)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Judges darkness from weighted brightness, with green weighted most and blue least:
         * darkness = 1 - (0.299 R + 0.587 G + 0.114 B) / 255, and 0.5 or more counts as dark.
         * Black gives 1 (dark) and white gives 0. Mid grey #808080 gives 1 - 128/255 = 0.498, so
         * it counts as light. An empty string returns false; any other unparsable value throws
         * from parseColor.
         */
        fun isDarkColor(colorCode: String): Boolean {
            var isDarkColor = false
            if (colorCode.isNotEmpty()) {
                val color = Color.parseColor(colorCode)
                val darkness =
                    1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(
                        color
                    )) / 255
                if (darkness >= 0.5) {
                    isDarkColor = true
                }
            }
            return isDarkColor
        }

        /**
         * Uses the same darkness measure as isDarkColor with a stricter cut: below 0.2, which
         * means brightness above 204 of 255. #EEEEEE gives 0.067 and is very light; #CCCCCC gives
         * exactly 0.2 and is not. Unlike isDarkColor, an empty code goes straight to parseColor,
         * which throws.
         */
        fun isVeryLightColor(colorCode: String): Boolean {
            val color = Color.parseColor(colorCode)
            val darkness =
                1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(
                    color
                )) / 255
            return darkness < 0.2 // Threshold for a very light color
        }

        fun isImageUrl(input: String): Boolean {
            val imageUrlPattern = "^(https?://)?([\\w-]+\\.)+[\\w-]{2,63}(/[^\\s]*)?\\.(jpg|jpeg|png|gif|bmp|webp)$"
            return Regex(imageUrlPattern).matches(input)
        }

        /**
         * Splits the product's comma-separated tags, trims each one, and looks for an exact,
         * case-sensitive match with AppConfig.contactForPriceTag. "sale, contact , new" matches a
         * configured "contact" but not "Contact". An empty configured tag always returns false.
         */
        fun hasContactForPriceTag(allTag: String): Boolean {
            try {
                if (AppConfig.contactForPriceTag.isNotEmpty()) {
                    val tags = allTag.split(",").map { it.trim() }
                    return tags.contains(AppConfig.contactForPriceTag)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }

        /**
         * Stores the first-seen time, as epoch seconds from getCurrentEpochSeconds, under
         * epoch_time in its own preferences file, and leaves it alone once it is non-blank. commit
         * writes synchronously, so the value is on disk when this returns.
         */
        fun saveEpochTimeIfMissing(mContext: Context) {
            val sharedPreferences = mContext.getSharedPreferences("epoch_time_table", Context.MODE_PRIVATE)
            val epochTime = sharedPreferences.getString("epoch_time", "")
            if (BooleanUtils.isTrue(epochTime?.isBlank())) {
                val editor = sharedPreferences.edit()
                editor.putString("epoch_time", getCurrentEpochSeconds())
                editor.commit()
            }
        }

        /**
         * Returns null when the context is null, an empty string when nothing has been saved yet,
         * and otherwise the seconds string written by saveEpochTimeIfMissing.
         */
        fun getSavedEpochTime(mContext: Context?): String? {
            return mContext?.getSharedPreferences("epoch_time_table", Context.MODE_PRIVATE)
                ?.getString("epoch_time", "")
        }

        /**
         * Uses the system display density rather than a context's, and adds 0.5 before truncating
         * so the result rounds to the nearest pixel. 10 dp at density 2.625 is 26.25, giving 26;
         * at density 2.75 it is 27.5, giving 28.
         */
        fun dpToPx(dp: Int): Int {
            return (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
        }

        /**
         * Measures the view as if it could use up to the full screen width with unbounded height,
         * and returns the resulting height in pixels. The parent's actual width is not considered.
         */
        fun measureViewHeight(textView: View): Int {
            textView.measure(
                View.MeasureSpec.makeMeasureSpec(
                    textView.resources.displayMetrics.widthPixels,
                    View.MeasureSpec.AT_MOST
                ),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            return textView.measuredHeight
        }

        /**
         * Splits a second count into hours, minutes and seconds without wrapping hours at a day:
         * 90,061 s gives 25 h 1 min 1 s. Negative input gives negative parts, since Kotlin's / and
         * % keep the sign.
         */
        fun secondsToDuration(timeInSeconds: Long): CountdownTimer.TimeParts {
            val hours = (timeInSeconds / 3600).toInt()
            val minutes = ((timeInSeconds % 3600) / 60).toInt()
            val seconds = ((timeInSeconds % 3600) % 60).toInt()
            return CountdownTimer.TimeParts(hours, minutes, seconds)
        }

        /**
         * Requires both grants, so a user who allowed only approximate location gets false.
         */
        fun hasLocationPermission(context: Context): Boolean {
            // Check for FINE and COARSE location permissions
            val fineLocation = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            val coarseLocation = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            return fineLocation == PackageManager.PERMISSION_GRANTED &&
                    coarseLocation == PackageManager.PERMISSION_GRANTED
        }

        /**
         * Reads the sandbox flag on every call, so a change to the flag (clearAllSessionData turns
         * it off) takes effect for the next caller.
         */
        fun getEnvironment(): String {
            val isSandboxEnabled = FlagStore.isFlagEnabled("sandbox_mode_enabled")
            return if (isSandboxEnabled) "sandbox" else "production"
        }

        /**
         * Builds one integration-health event. The integration name and the enabled flag are
         * always present. Every other field is added only when it carries something, so an empty
         * string or a cart count of 0 leaves that key out. The event goes to EngineeringMetrics
         * with an empty event name and the given level and tracker.
         */
        fun logIntegrationMetric(
            integrationName: String,
            url: String,
            cartCount: Int,
            isEnabled: Boolean,
            exception: String,
            zipcode: String,
            productID: String,
            variantID: String,
            userID: String,
            couponCode: String,
            logType: LogLevel,
            metricsFlag: TrackerType
        ) {
            val integrationJson = JSONObject()
            try {
                integrationJson.put(
                    UtilityConstants.Integrations.INTEGRATION_NAME.value,
                    integrationName
                )
                integrationJson.put(UtilityConstants.Integrations.ENABLED.value, isEnabled)
                if (url.isNotEmpty()) integrationJson.put(UtilityConstants.Integrations.URL.value, url)
                if (cartCount > 0) integrationJson.put(UtilityConstants.Integrations.CART_COUNT.value, cartCount)
                if (exception.isNotEmpty()) integrationJson.put(
                    UtilityConstants.Integrations.EXCEPTION.value,
                    exception
                )
                if (zipcode.isNotEmpty()) integrationJson.put(UtilityConstants.Integrations.ZIPCODE.value, zipcode)
                if (productID.isNotEmpty()) integrationJson.put(UtilityConstants.Integrations.PRODUCT_ID.value, productID)
                if (variantID.isNotEmpty()) integrationJson.put(UtilityConstants.Integrations.VARIANT_ID.value, variantID)
                if (userID.isNotEmpty()) integrationJson.put(UtilityConstants.Integrations.USER_ID.value, userID)
                if (couponCode.isNotEmpty()) integrationJson.put(UtilityConstants.Integrations.COUPON_CODE.value, couponCode)
                EngineeringMetrics.logEvent("", integrationJson, logType, metricsFlag)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        /**
         * BlendModeColorFilter exists only from Q onward. Older versions get the equivalent
         * PorterDuff SRC_ATOP filter, which paints the color over the opaque parts of the content.
         */
        fun createColorFilter(color: Int): ColorFilter {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                BlendModeColorFilter(color, BlendMode.SRC_ATOP)
            } else {
                PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            }
        }

        /**
         * Replaces the formatted date with the translated today or yesterday label when oldTime
         * falls on the current or previous day of the current year. Any other date, including
         * tomorrow, returns date unchanged. A null oldTime leaves providedDate at now, so it reads
         * as today. Exceptions are swallowed and also return date.
         */
        private fun formatRelativeDate(oldTime: Date?, date: String, mContext: Context): String? {
            var dateString = date
            val now = Date()
            try {
                val currentDate = Calendar.getInstance()
                currentDate.time = now
                val providedDate = Calendar.getInstance()
                if (oldTime != null) {
                    providedDate.time = oldTime
                }
                val providedYear = providedDate[Calendar.YEAR]
                val currentYear = currentDate[Calendar.YEAR]
                val providedDay = providedDate[Calendar.DAY_OF_YEAR]
                val currentDay = currentDate[Calendar.DAY_OF_YEAR]

                // Check if the date is within the same year
                if (providedYear == currentYear) {
                    // A day-of-year difference of -1 is the day before today and 0 is today. Only
                    // dates in the same year reach this point, so no month arithmetic is needed.
                    when (providedDay - currentDay) {
                        -1 -> {
                            // If it's yesterday
                            dateString = TranslationUtils.fetchTranslation(
                                DateStrings.yesterday,
                                mContext.getString(R.string.str_yesterday)
                            )!!
                        }

                        0 -> {
                            // If it's today
                            dateString = TranslationUtils.fetchTranslation(
                                DateStrings.today,
                                mContext.getString(R.string.str_today)
                            )!!
                        }
                    }
                }
            } catch (ex: Exception) {
            }
            return dateString
        }

        /**
         * Takes epoch seconds as a decimal string and multiplies by 1000 for milliseconds. The
         * instant then passes through the shared ISO formats and is rendered as a three-letter
         * month and a two-digit day in the default locale and zone, which formatRelativeDate may
         * swap for the today or yesterday label. A non-numeric time throws NumberFormatException,
         * and every call reassigns isoDateFormat's zone for later callers.
         */
        @SuppressLint("SimpleDateFormat")
        @Throws(ParseException::class)
        fun formatTimeDisplay(time: String, mContext: Context): String {
            val timestamp = org.joda.time.DateTime(time.toLong() * 1000L)
            val calendar = Calendar.getInstance()
            val tz = TimeZone.getDefault()
            isoDateFormat.timeZone = TimeZone.getTimeZone(tz.displayName)
            val getDate = isoDateFormat.parse(timestamp.toString())
            val parsedDate = isoDateFormatUtc.parse(isoDateFormatUtc.format(getDate!!))
            calendar.timeInMillis = parsedDate!!.time
            val monthFormat = SimpleDateFormat("MMM")
            val dayFormat = SimpleDateFormat("dd")
            val mon = monthFormat.format(calendar.time)
            val date = dayFormat.format(calendar.time)
            return formatRelativeDate(calendar.time, "$mon $date", mContext)!!
        }

        @SuppressLint("SimpleDateFormat")
        @Throws(ParseException::class)
        fun formatDateString(time: String): String {
            // The time is read as GMT, and the shared isoDateFormat keeps that zone for later
            // callers.
            isoDateFormat.timeZone = TimeZone.getTimeZone("GMT")
            val senDate = isoDateFormat.parse(time)
            val deliveryDate = isoDateFormatUtc.parse(isoDateFormatUtc.format(senDate!!))
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = deliveryDate!!.time
            // These three formats use the default locale and zone, so the result is the two-digit
            // day, abbreviated month and two-digit year, separated by spaces, in local time.
            val _date = SimpleDateFormat("dd")
            val _month = SimpleDateFormat("MMM")
            val _year = SimpleDateFormat("yy")
            return _date.format(calendar.time) + " " + _month.format(calendar.time) + " " + _year.format(calendar.time)
        }

        /**
         * Shows a Material dialog with a title, a message and one button, then restyles it.
         * findViewById runs only after show(), because the dialog builds its views when first
         * shown and the lookups would return null before that. Font loading also comes after
         * show(), so a missing font asset still leaves a working, unstyled dialog.
         */
        fun titledDialog(
            activity: Activity,
            titile: String,
            message: String,
            positiveBtnText: String,
            isCancelable: Boolean,
            onPositiveButton: () -> Unit
        ) {
            try {
                val dialogBox: AppCompatDialog = MaterialAlertDialogBuilder(activity)
                    .setTitle(titile)
                    .setMessage(message)
                    .setPositiveButton(positiveBtnText) { _: DialogInterface?, _: Int -> onPositiveButton() }
                    .setCancelable(isCancelable)
                    .show()

                // alertTitle comes from AppCompat's R class because the Material builder inflates
                // AppCompat's dialog layout. The message and buttons use the framework ids
                // android.R.id.message and button1.
                val titleText = dialogBox.findViewById<TextView>(AppCompatR.id.alertTitle)
                val messageText = dialogBox.findViewById<TextView>(android.R.id.message)

                val buttonColor = dialogBox.findViewById<TextView>(android.R.id.button1)
                buttonColor?.setTextColor(Color.BLACK)
                val face = Typeface.createFromAsset(
                    activity.assets,
                    UtilityConstants.getFontPath()
                )
                if (face != null) {
                    titleText?.typeface = face
                    messageText?.typeface = face
                    buttonColor?.typeface = face
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Two-button variant of titledDialog, without a title. The dialog stays cancelable, so a
         * back press or an outside tap closes it without calling either callback.
         */
        fun showTwoButtonDialog(
            activity: Activity,
            message: String,
            positiveBtnText: String,
            negativeBtnText: String,
            onPositiveButton: () -> Unit,
            onNegativeButton: () -> Unit
        ) {
            try {
                val dialogBox: AppCompatDialog = MaterialAlertDialogBuilder(activity)
                    .setMessage(message)
                    .setPositiveButton(positiveBtnText) { _: DialogInterface?, _: Int -> onPositiveButton() }
                    .setNegativeButton(negativeBtnText) { _: DialogInterface?, _: Int -> onNegativeButton() }
                    .show()

                val messageText = dialogBox.findViewById<TextView>(android.R.id.message)
                val positiveButton = dialogBox.findViewById<TextView>(android.R.id.button1)
                val negativeButton = dialogBox.findViewById<TextView>(android.R.id.button2)
                positiveButton?.setTextColor(Color.BLACK)
                negativeButton?.setTextColor(Color.BLACK)
                val face = Typeface.createFromAsset(
                    activity.assets,
                    UtilityConstants.getFontPath()
                )
                if (face != null) {
                    messageText?.typeface = face
                    positiveButton?.typeface = face
                    negativeButton?.typeface = face
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Uses the AppCompat builder rather than the Material one and is not cancelable. The only
         * way out is the positive button, which runs dialogAction.onAction.
         */
        fun showActionDialog(context: Context, message: String, positiveBtnText: String, dialogAction: DialogAction) {
            try {
                val dialog: AlertDialog = AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(positiveBtnText) { _: DialogInterface?, _: Int -> dialogAction.onAction() }
                    .setCancelable(false)
                    .show()
                val messageText = dialog.findViewById<TextView>(android.R.id.message)
                val buttonColor = dialog.findViewById<TextView>(android.R.id.button1)
                buttonColor?.setTextColor(Color.BLACK)
                val face = Typeface.createFromAsset(
                    context.assets,
                    UtilityConstants.getFontPath()
                )
                if (face != null) {
                    messageText?.typeface = face
                    buttonColor?.typeface = face
                }
                dialog.show()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        /**
         * POST_NOTIFICATIONS is a runtime permission only from TIRAMISU onward. Earlier versions
         * have no such grant, so true is returned there.
         */
        fun hasNotificationPermission(context: Context): Boolean {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
            } else {
                true
            }
        }

        /**
         * Rewrites a customer-address ID into the mailing-address form and records the original
         * model: ".../CustomerAddress/42" becomes
         * ".../MailingAddress/42?model_name=CustomerAddress". IDs without the CustomerAddress
         * segment are returned unchanged. decodeAddressId later cuts at that "?".
         */
        fun toMailingAddressUrl(addressId: String): String {
            return if (addressId.contains("/CustomerAddress/")) {
                addressId.replace("/CustomerAddress/", "/MailingAddress/") + "?model_name=CustomerAddress"
            } else {
                addressId
            }
        }

        /**
         * Copies the address fields into an AddressResponse in its constructor's order. zipcode is
         * asserted non-null, so an Address without one throws NullPointerException here. A null
         * address returns null.
         */
        fun toAddressResponse(selectedAddress: Address?): AddressResponse? {
            return if (selectedAddress != null) {
                AddressResponse(
                    selectedAddress.addressID,
                    selectedAddress.firstName,
                    selectedAddress.lastName,
                    selectedAddress.address1,
                    selectedAddress.address2,
                    selectedAddress.city,
                    selectedAddress.country,
                    selectedAddress.countryCode,
                    selectedAddress.state,
                    selectedAddress.zipcode!!,
                    selectedAddress.phone,
                    selectedAddress.company
                )
            } else {
                null
            }
        }

        /**
         * Inverse of toAddressResponse, with postalCode mapped to zipcode and phoneNumber mapped
         * to phone. A null response returns null.
         */
        fun toAddressModel(selectedAddress: AddressResponse?): Address? {
            return if (selectedAddress != null) {
                val address = Address()
                address.setAddressID(selectedAddress.addressId)
                address.setFirstName(selectedAddress.firstName)
                address.setLastName(selectedAddress.lastName)
                address.setAddress1(selectedAddress.address1)
                address.setAddress2(selectedAddress.address2)
                address.setCity(selectedAddress.city)
                address.setCompany(selectedAddress.company)
                address.setState(selectedAddress.state)
                address.setCountry(selectedAddress.country)
                address.setCountryCode(selectedAddress.countryCode)
                address.setZipcode(selectedAddress.postalCode)
                address.setPhone(selectedAddress.phoneNumber)
                address
            } else {
                null
            }
        }

        /**
         * Base64-encodes mailing-address IDs as UTF-8 bytes and leaves other IDs untouched.
         * Base64.DEFAULT wraps its output every 76 characters and ends it with a newline; the
         * regex removes every newline so the encoded ID is a single line.
         */
        fun encodeShopifyAddressId(addressId: String): String {
            return if (addressId.contains("shopify/MailingAddress")) {
                val bytes: ByteArray = addressId.toByteArray(StandardCharsets.UTF_8)
                val data: String = Base64.encodeToString(bytes, Base64.DEFAULT)!!
                Regex("\n").replace(data, "")
            } else {
                addressId
            }
        }

        /**
         * Reverses encodeShopifyAddressId and keeps only what follows "/MailingAddress/" up to the
         * first "?": decoded text ".../MailingAddress/42?model_name=CustomerAddress" returns "42".
         * Input that isn't Base64 throws inside decode and is returned as given, and so is decoded
         * text without MailingAddress.
         */
        fun decodeAddressId(base64AddressId: String): String {
            try {
                val bytes: ByteArray = Base64.decode(base64AddressId, Base64.DEFAULT)
                val decodedAddressId: String = String(bytes, StandardCharsets.UTF_8)
                if (decodedAddressId.contains("MailingAddress")) {
                    // The split needs the slashes around MailingAddress. Text that contains the
                    // word without them has no second element; the index error that follows is
                    // caught and the input is returned.
                    val array: Array<String> = decodedAddressId.split("/MailingAddress/").toTypedArray<String>()
                    return array[1].split("?").toTypedArray<String>()[0]

                } else {
                    return base64AddressId
                }
            } catch (exception: java.lang.Exception) {
                MyApplicationKt.logThrowable(exception, true)
                exception.printStackTrace()
                return base64AddressId
            }
        }

        /**
         * Same Base64-and-strip-newlines encoding as encodeShopifyAddressId, applied to IDs
         * containing "shopify/Customer". Because this is a substring test,
         * "shopify/CustomerAddress" IDs are encoded too.
         */
        fun encodeShopifyCustomerId(customerID: String): String {
            return if (customerID.contains("shopify/Customer")) {
                val bytes: ByteArray = customerID.toByteArray(StandardCharsets.UTF_8)
                val data: String = Base64.encodeToString(bytes, Base64.DEFAULT)!!
                Regex("\n").replace(data, "")
            } else {
                customerID
            }
        }

        /**
         * Same encoding for IDs containing "shopify/Order"; all others pass through unchanged.
         */
        fun encodeShopifyOrderId(orderId: String): String {
            return if (orderId.contains("shopify/Order")) {
                val bytes: ByteArray = orderId.toByteArray(StandardCharsets.UTF_8)
                val data: String = Base64.encodeToString(bytes, Base64.DEFAULT)
                Regex("\n").replace(data, "")
            } else {
                orderId
            }
        }

        fun getDomainFromUrl(url: String): String {
            try {
                if (!url.isBlank() && isValidUrl(url)) {
                    var host: String? = URL(url).host
                    if (host != null) {
                        if (host.startsWith("www.")) {
                            host = host.substring(4)
                        }
                        return host
                    }
                }
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return AppConstants.EMPTY_STRING
        }

        /**
         * countryCode is the region used when the number has no international prefix; a number
         * starting with + is read by its own country code. Unparsable input returns false, and
         * parsable numbers are checked against libphonenumber's metadata for a valid pattern.
         */
        fun isValidPhoneNumber(phoneNumber: String, countryCode: String): Boolean {
            val phoneNumberUtil = PhoneNumberUtil.getInstance()
            return try {
                phoneNumberUtil.isValidNumber(phoneNumberUtil.parse(phoneNumber, countryCode))
            } catch (e: NumberParseException) {
                e.printStackTrace()
                false
            }
        }

        /**
         * Replaces every occurrence of the five placeholders in the template and leaves any other
         * {{...}} text as is. The customer id is passed through ColorUtils.decodeCustomer first,
         * and with no logged-in user the customer id and token are empty. ANDROID_ID is read
         * through MetricsContextProvider's context, not the application context that getClientInfo
         * uses.
         */
        fun replaceUrlPlaceholders(url: String, storefrontToken: String, shopDomain: String): String {
            val customerId: String = User2.getCurrentUser()?.id ?: ""
            val customerToken: String = User2.getCurrentUser()?.accessToken ?: ""
            val deviceId: String? = Settings.Secure.getString(
                MetricsContextProvider.getContext().contentResolver,
                "android_id"
            )
            val decodedCustomerId: String = ColorUtils.decodeCustomer(customerId)
            val replacedUrl = url.replace("{{customerId}}", decodedCustomerId)
                .replace("{{customerToken}}", customerToken)
                .replace("{{storefrontToken}}", storefrontToken)
                .replace("{{shopDomain}}", shopDomain)
            return replacedUrl.replace("{{deviceId}}", deviceId!!)
        }

        /**
         * Serialises cart products. Each object has productId, sellingPrice, availableQty as an
         * int and, when known, retailPrice. variantId is added only when optionString is
         * non-empty, and handle only when AppConfig.minMaxifyEnabled is set. An object is appended
         * only after all its puts succeed, so a product that throws is left out rather than
         * half-written.
         */
        fun productsToJson(productList: List<Product>): JSONArray {
            val products = JSONArray()
            val addJson = JSONObject()
            for (product in productList) {
                val myJson = JSONObject()
                try {
                    if (product.optionString.isNullOrEmpty()) {
                        myJson.put("productId", product.productID)
                        if (AppConfig.minMaxifyEnabled) {
                            myJson.put("handle", AppConstants.cartProductsHandle[product.productID])
                        }
                        myJson.put("sellingPrice", product.sellingPrice)
                        product.retailPrice?.let { myJson.put("retailPrice", it.toFloat()) }
                        myJson.put("availableQty", product.availableQuantity.toInt())
                        products.put(myJson)
                    } else {
                        myJson.put("productId", product.productID)
                        myJson.put("variantId", ColorUtils.parseVariantId(product.optionString))
                        if (AppConfig.minMaxifyEnabled) {
                            myJson.put("handle", AppConstants.cartProductsHandle[product.productID])
                        }
                        myJson.put("sellingPrice", product.sellingPrice)
                        product.retailPrice?.let { myJson.put("retailPrice", it.toFloat()) }
                        myJson.put("availableQty", product.availableQuantity.toInt())
                        products.put(myJson)
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            return products
        }

        /**
         * Logs the user out in a fixed order: stored credentials and tokens first, then the cart
         * and wishlist when those options are on, then the tracker sessions, the cached user data
         * and auto-login. An exception at any step is logged, and the remaining steps, including
         * navigation, are skipped.
         */
        fun logoutUser(context: Context, source: String, activity: Activity, mainFragment: HomeFragment?) {
            try {
                clearSessionData(context)
                if (AppConfig.clearCartOnLogoutEnabled) {
                    clearCartOnLogout(context)
                }
                if (AppConstants.IS_CLEVERTAP_ENABLED && AppConfig.cleverTapEnabled) {
                    CleverTapManager.onUserLogout(context)
                }
                if (AppConfig.isWishlistEnabled) {
                    clearWishlist(context)
                }
                User2.logoutUser()
                WebEngageTracker.user.logout()
                SessionTracker.reset(context)
                ColorUtils.clearCachedUserData()
                AppConstants.setAutoLoginEnabled(context, false)
                // From the My Account tab, the home fragment refreshes in place and the activity
                // stays open. From anywhere else the activity finishes. If onboarding is enabled,
                // the pre-landing screen first starts in a cleared new task, so back cannot return
                // to the logged-in screens.
                if (source.equals(AppConstants.BOTTOM_BAR_MY_ACCOUNT, ignoreCase = true)) {
                    mainFragment?.refreshOnLogout(context)
                } else {
                    if (AppConfig.onboardPageEnabled) {
                        val preLandingIntent = Intent(activity, PreLandingActivity::class.java)
                        preLandingIntent.addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        )
                        context.startActivity(preLandingIntent)
                    }
                    activity.finish()
                }
            } catch (e: java.lang.Exception) {
                MyApplicationKt.logException(e, true)
            }
        }

        /**
         * FLAG_ACTIVITY_NEW_TASK lets this start from a context that isn't an activity. When the
         * context is an activity, it is also finished, so the splash screen replaces it.
         */
        fun restartSplashActivity(context: Context) {
            try {
                val mIntent = Intent(context, SplashActivityKt::class.java)
                mIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(mIntent)
                if (context is Activity) {
                    context.finish()
                }
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }
        }

        /**
         * True only when both an email and a password are stored. FlagStore is consulted only when
         * the preference email is empty, so a stored email with an empty password returns false
         * without checking FlagStore.
         */
        fun hasSavedCredentials(): Boolean {
            var email: String = PreferenceManager.getValue("USER EMAIL", "").toString()
            var password: String = PreferenceManager.getValue("USER PASSWORD", "").toString()

            if (email.isEmpty()) {
                email = FlagStore.read("CustomerEmailPrefs")
                password = FlagStore.read("CustomerPassword")
            }

            return email.isNotEmpty() && password.isNotEmpty()
        }

        /**
         * When the new customer account feature is on, a stored token that is non-empty and lacks
         * the "shcat" prefix triggers a local sign-out: user preferences are cleared and
         * auto-login is turned off. The keys that clearTokenPrefs resets are not touched. An empty
         * token, or one with the prefix, leaves the session alone.
         */
        fun logoutIfNewAccount(context: Context) {
            try {
                if (!AppConfig.newCustomerAccountEnabled) {
                    return
                }
                val token: String = PreferenceManager.getValue("USER ACCESS TOKEN", AppConstants.EMPTY_STRING).toString()
                if (token.isNotEmpty() && !token.startsWith("shcat")) {
                    clearUserPrefs(context)
                    User2.logoutUser()
                    AppConstants.setAutoLoginEnabled(context, false)
                    ColorUtils.clearCachedUserData()
                }
            } catch (ex: java.lang.Exception) {
                MyApplicationKt.logException(ex, true)
            }
        }

        /**
         * Used by logoutUser. User keys are cleared first, including any social sign-out, and then
         * the token keys.
         */
        private fun clearSessionData(mContext: Context) {
            clearUserPrefs(mContext)
            clearTokenPrefs(mContext)
        }

        /**
         * Blanks the saved credentials in both FlagStore and PreferenceManager, along with the
         * checkout and multipass values, tokens and the default address. It then signs out of
         * Google or Facebook only when the matching social-login flag is set.
         */
        private fun clearUserPrefs(mContext: Context) {
            FlagStore.write("CustomerEmailPrefs", AppConstants.EMPTY_STRING)
            FlagStore.write("CustomerPassword", AppConstants.EMPTY_STRING)
            PreferenceManager.saveValue("USER EMAIL", AppConstants.EMPTY_STRING)
            PreferenceManager.saveValue("NICK NAME", AppConstants.EMPTY_STRING)
            PreferenceManager.saveValue("USER PASSWORD", AppConstants.EMPTY_STRING)
            PreferenceManager.saveValue("CHECKOUT_ID", AppConstants.EMPTY_STRING)
            PreferenceManager.saveValue("MULTI PASS ENABLE", false)
            PreferenceManager.saveValue("MULTI_PASS_ACCESS_TOKEN", AppConstants.EMPTY_STRING)
            PreferenceManager.saveValue(
                AppConstants.LIVE_VIDEO_CHANNEL_ID,
                AppConstants.EMPTY_STRING
            )
            PreferenceManager.saveValue("USER ACCESS TOKEN", AppConstants.EMPTY_STRING)
            PreferenceManager.saveValue("USER ACCESS TOKEN EXPIRY", AppConstants.EMPTY_STRING)
            PreferenceManager.saveValue("LAST RETRY TOKEN TIME", 0L)
            PreferenceManager.saveValue(mContext.resources.getString(R.string.default_address), 0)
            PreferenceManager.saveValue("USER ADDRESS ID", "")
            // Google's flag is reset inside signOutGoogle, and only when signOut is called without
            // throwing. Facebook's flag is reset before its logout call.
            val googleLogin = java.lang.Boolean.parseBoolean(
                PreferenceManager.getValue("GOOGLE SOCIAL LOGIN", false).toString()
            )
            if (googleLogin) {
                signOutGoogle(mContext)
            }
            val facebookLogin = java.lang.Boolean.parseBoolean(
                PreferenceManager.getValue("FACEBOOK SOCIAL LOGIN", false).toString()
            )
            if (facebookLogin) {
                PreferenceManager.saveValue("FACEBOOK SOCIAL LOGIN", false)
                logOutFacebook()
            }
        }

        /**
         * Resets the keys of the newer token flow, including the refresh time and access-token
         * expiry that isTokenExpired reads.
         */
        private fun clearTokenPrefs(mContext: Context) {
            PreferenceManager.saveValue("NEW CUSTOMER ACCESS TOKEN", AppConstants.EMPTY_STRING)
            PreferenceManager.saveValue("REFRESH TOKEN TIME", 0L)
            PreferenceManager.saveValue("VERIFIER", AppConstants.EMPTY_STRING)
            PreferenceManager.saveValue("ACCESS TOKEN EXPIRY", AppConstants.EMPTY_STRING)
            PreferenceManager.saveValue("REFRESH TOKEN", AppConstants.EMPTY_STRING)
            PreferenceManager.saveValue("ID TOKEN", AppConstants.EMPTY_STRING)
        }

        /**
         * Opens its own DbHelper, clears the wishlist table through CartChecks and closes the
         * helper. Failures are printed, so logout continues.
         */
        private fun clearWishlist(mContext: Context) {
            try {
                val mDatabase = DbHelper(mContext)
                mDatabase.open()
                CartChecks.clearWishlist(
                    mDatabase
                )
                mDatabase.close()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Clears the cart through CartChecks.clearCartAndLog, with metadata naming UserLogout as
         * the cause plus the setting that triggered it, tagged with the My Account checkout
         * source. Analytics is told the cart was emptied only after the database is closed.
         */
        private fun clearCartOnLogout(mContext: Context) {
            try {
                val mDatabase = DbHelper(mContext)
                mDatabase.open()
                val metaData = JSONObject()
                metaData.put(
                    MetricKey.CAUSE_OF_CLEAR_CART.value, "UserLogout"
                )
                metaData.put(
                    "clearCartOnLogoutEnabled",
                    AppConfig.clearCartOnLogoutEnabled
                )
                CartChecks.clearCartAndLog(
                    mDatabase, CheckoutSource.MY_ACCOUNT.value, metaData
                )
                mDatabase.close()
                AnalyticsUtils.onCartCleared(mContext)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        /**
         * signOut returns a task that is not awaited, so the flag is reset as soon as sign-out is
         * requested, not when it finishes.
         */
        private fun signOutGoogle(mContext: Context) {
            try {
                GoogleSignIn.getClient(mContext, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut()
                PreferenceManager.saveValue("GOOGLE SOCIAL LOGIN", false)
            } catch (e: java.lang.Exception) {
                MyApplicationKt.logException(e, true)
            }
        }

        /**
         * Unlike the other sign-out helpers, this one is public. A null LoginManager instance is
         * skipped.
         */
        fun logOutFacebook() {
            try {
                val instance: LoginManager? = LoginManager.getInstance()
                instance?.logOut()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Copies discount labels from AppConfig.discountDetails onto cart products whose
         * lineItemHandle matches a key. Each pair under that key is assigned in turn, so the last
         * one wins: entries (A, x) then (B, y) leave type B and description y. Products with no
         * matching key keep their values.
         */
        fun applyDiscountDetails(cartProduct: List<Product>) {
            try {
                if (AppConfig.discountDetails.size > 0) {
                    for (product in cartProduct) {
                        for ((key, value) in AppConfig.discountDetails) {
                            if (key == product.lineItemHandle) {
                                for ((discountType, discountDescription) in value) {
                                    product.discountType = discountType
                                    product.discountDescription = discountDescription
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Pushes the locally saved wishlist to the remote wishlist. The database is closed before
         * the request is built. Each entry sends its product id and, when present, its first
         * variant's id. Both callbacks are empty, so neither result is acted on, and nothing is
         * sent for an empty wishlist.
         */
        fun syncWishlist(context: Context, email: String, growaveWishlistViewModel: WishlistViewModel) {
            val mDatabase = DbHelper(context)
            mDatabase.open()
            val wishlistData = CartChecks.getWishlistProducts(mDatabase)
            mDatabase.close()
            if (wishlistData.size > 0) {
                val productList: ArrayList<CartProduct> = ArrayList()
                for (product: Product in wishlistData) {
                    val cProduct = CartProduct()
                    cProduct.productId = product.productID
                    if (!product.variants.isNullOrEmpty() && product.variants.size > 0 && !product.variants[0].variantId.isNullOrEmpty()) {
                        cProduct.variantId = product.variants[0].variantId
                    }
                    productList.add(cProduct)
                }
                val payload: ProductListRequest = ProductListRequest()
                payload.appid = AppConstants.APP_ID
                payload.email = email
                payload.products = productList
                growaveWishlistViewModel.addToWishlist(payload, {}, {})
            }
        }

        /**
         * Sizes the list so it shows every row without scrolling. Each row is built from the
         * adapter and measured at up to the screen width, and the heights are summed. Example:
         * rows of 100, 120 and 80 px with a 2 px divider give 300 + 2 x 2 = 304. A row that fails
         * to build or measure adds nothing, and the return value is always true.
         */
        fun measureCartListHeight(cartListView: CartListView): Boolean {
            val listAdapter: Adapter = cartListView.adapter
            var items = 0
            for (i in 0 until listAdapter.count) {
                try {
                    val listItem = listAdapter.getView(i, null, cartListView)
                    val display = (listItem.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
                    val point = Point()
                    display.getSize(point)
                    val width: Int = point.x
                    val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
                    val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    listItem.measure(widthMeasureSpec, heightMeasureSpec)
                    items += listItem.measuredHeight
                } catch (ex: java.lang.Exception) {
                    MyApplicationKt.logThrowable(ex, true)
                    ex.printStackTrace()
                }
            }
            val dividerHeight = cartListView.dividerHeight * (listAdapter.count - 1)
            val params = cartListView.layoutParams
            params.height = items + dividerHeight
            // params is the view's own object and already holds the new height. Reassigning it,
            // which requests layout, is dispatched to the main thread, where view changes must
            // run.
            CoroutineScope(Dispatchers.Main).launch {
                cartListView.layoutParams = params
            }
            return true
        }

        /**
         * Single-button Material dialog that can't be dismissed by back or outside taps. The
         * message text and the button get the app font after show().
         */
        fun showMessageDialog(activity: Activity, message: String, positiveBtnText: String, onPositiveButton: () -> Unit) {
            try {
                val dialogBuilder: AppCompatDialog = MaterialAlertDialogBuilder(activity)
                    .setMessage(message)
                    .setPositiveButton(positiveBtnText) { _: DialogInterface?, _: Int ->
                        onPositiveButton()
                    }
                    .setCancelable(false)
                    .show()
                val alertTitle = dialogBuilder.findViewById<TextView>(android.R.id.message)
                val buttonColor = dialogBuilder.findViewById<TextView>(android.R.id.button1)
                buttonColor?.setTextColor(Color.BLACK)
                val face = Typeface.createFromAsset(
                    activity.assets,
                    UtilityConstants.getFontPath()
                )
                if (face != null) {
                    alertTitle?.typeface = face
                    buttonColor?.typeface = face
                }
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }
        }

        /**
         * Yes runs dialogAction.onAction; No only dismisses. The No handler captures confirmDialog
         * and reads it at click time, after it has been set to the created dialog just below.
         */
        fun showConfirmationDialog(context: Context, dialogAction: DialogAction, title: String, message: String) {
            try {
                var confirmDialog: AlertDialog? = null
                val builder = AlertDialog.Builder(context)
                builder.setTitle(title).setMessage(message)
                    .setPositiveButton(
                        TranslationUtils.fetchTranslation(
                            AlertStrings.yes,
                            context.resources.getString(R.string.alert_positive_yes)
                        )
                    ) { _: DialogInterface?, _: Int -> dialogAction.onAction() }
                    .setNegativeButton(
                        TranslationUtils.fetchTranslation(
                            AlertStrings.no,
                            context.resources.getString(R.string.alert_negtive_no)
                        )
                    ) { _: DialogInterface?, _: Int -> confirmDialog?.dismiss() }
                val dialog = builder.create()
                confirmDialog = dialog
                dialog.show()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Informational update notice whose OK button only closes it. The dialog is not
         * cancelable, so OK is the only way out. The font is loaded before the dialog is built, so
         * a missing font asset throws before anything is shown, and the dialog never appears.
         */
        fun showAppUpdateDialog(context: Context) {
            try {
                val typeface = Typeface.createFromAsset(
                    context.assets,
                    UtilityConstants.getFontPath()
                )
                val addToCartAlertDialog: AlertDialog =
                    AlertDialog.Builder(context)
                        .setTitle(
                            TranslationUtils.fetchTranslation(
                                AlertStrings.appUpdateTitle,
                                context.getString(
                                    R.string.str_shopifySdk_appUpdate_title
                                )
                            )
                        )
                        .setMessage(
                            TranslationUtils.fetchTranslation(
                                AlertStrings.appUpdateDescription,
                                context.getString(
                                    R.string.str_shopifySdk_appUpdate_desc
                                )
                            )
                        )
                        .setCancelable(false)
                        .setPositiveButton(
                            TranslationUtils.fetchTranslation(
                                "generic_text_ok",
                                context.getString(
                                    R.string.alert_positive_ok
                                )
                            )
                        ) { _: DialogInterface?, _: Int -> }
                        .show()
                val alertTitle: TextView? =
                    addToCartAlertDialog.findViewById(AppCompatR.id.alertTitle)
                alertTitle?.typeface = typeface
                val alertText: TextView? = addToCartAlertDialog.findViewById(android.R.id.message)
                alertText?.typeface = typeface
                val buttonColor: TextView? = addToCartAlertDialog.findViewById(android.R.id.button1)
                if (buttonColor != null) {
                    buttonColor.typeface = typeface
                    buttonColor.setTextColor(Color.BLACK)
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Must be called right after startActivity or finish to affect that transition. The
         * incoming screen slides in from the left while the current one leaves to the right.
         */
        fun transitionSlideInLeft(activity: Activity) {
            activity.overridePendingTransition(
                R.anim.slide_in_left,
                R.anim.slide_out_right
            )
        }

        /**
         * Mirror of transitionSlideInLeft: the new screen enters from the right and the current
         * one exits to the left. Like it, this must follow startActivity or finish immediately.
         */
        fun transitionSlideInRight(activity: Activity) {
            activity.overridePendingTransition(
                R.anim.slide_in_right,
                R.anim.slide_out_left
            )
        }

        /**
         * Same dialog as showAppUpdateDialog, except that OK runs dialogAction.onAction. The font
         * is likewise loaded first, so a missing asset prevents the dialog from showing.
         */
        fun showAppUpdateDialogWithAction(context: Context, dialogAction: DialogAction) {
            try {
                val typeface = Typeface.createFromAsset(
                    context.assets,
                    UtilityConstants.getFontPath()
                )
                val addToCartAlertDialog: AlertDialog =
                    AlertDialog.Builder(context)
                        .setTitle(
                            TranslationUtils.fetchTranslation(
                                AlertStrings.appUpdateTitle,
                                context.getString(
                                    R.string.str_shopifySdk_appUpdate_title
                                )
                            )
                        )
                        .setMessage(
                            TranslationUtils.fetchTranslation(
                                AlertStrings.appUpdateDescription,
                                context.getString(
                                    R.string.str_shopifySdk_appUpdate_desc
                                )
                            )
                        )
                        .setCancelable(false)
                        .setPositiveButton(
                            TranslationUtils.fetchTranslation(
                                "generic_text_ok",
                                context.getString(
                                    R.string.alert_positive_ok
                                )
                            )
                        ) { _: DialogInterface?, _: Int ->
                            dialogAction.onAction()
                        }
                        .show()
                val alertTitle: TextView? =
                    addToCartAlertDialog.findViewById(AppCompatR.id.alertTitle)
                alertTitle?.setTypeface(typeface)
                val alertText: TextView? = addToCartAlertDialog.findViewById(android.R.id.message)
                alertText?.setTypeface(typeface)
                val buttonColor: TextView? = addToCartAlertDialog.findViewById(android.R.id.button1)
                if (buttonColor != null) {
                    buttonColor.setTypeface(typeface)
                    buttonColor.setTextColor(Color.BLACK)
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Build.BRAND is lowercased in the default locale and compared with the Brand constant
         * values, so those values must be lowercase to match. On those brands
         * AppConfig.huaweiCitySupport decides; every other brand returns true.
         */
        fun isCitySupported(): Boolean {
            val brand = Build.BRAND.lowercase(Locale.getDefault())
            if (brand == UtilityConstants.Brand.HUAWEI.value || brand == UtilityConstants.Brand.HONOR.value) {
                return AppConfig.huaweiCitySupport
            }
            return true
        }

        /**
         * Returns the current epoch milliseconds as a decimal string. The Timestamp and Date
         * wrappers leave the value unchanged.
         */
        fun getCurrentTimestamp(): String {
            val timestamp = Timestamp(System.currentTimeMillis())
            return Date(timestamp.time).time.toString()
        }

        /**
         * True as soon as any segment equals one of the three PathSegment values. The comparison
         * is exact and case-sensitive, and an empty list gives false.
         */
        fun hasSupportedPathSegment(pathSegments: List<String>): Boolean {
            for (segment in pathSegments) {
                if (segment == UtilityConstants.PathSegment.COLLECTIONS.value ||
                    segment == UtilityConstants.PathSegment.PRODUCTS.value ||
                    segment == UtilityConstants.PathSegment.REWARD.value
                ) {
                    return true
                }
            }
            return false
        }

        /**
         * Encodes 32 random bytes as URL-safe Base64 without padding, which gives 43 characters of
         * letters, digits, '-' and '_'.
         */
        fun generateRandomToken(): String {
            val secureRandom = SecureRandom()
            val bytes = ByteArray(32)
            secureRandom.nextBytes(bytes)
            return java.util.Base64.getUrlEncoder().withoutPadding()
                .encodeToString(bytes)
                .replace("+", "-")
                .replace("/", "_")
                .replace("=", "")
        }

        /**
         * Draws a letter avatar: the letter on a circle with a 1-pixel white stroke. Colors are
         * applied only when TOOLBAR_CONTENT_COLOR is set. With toolbar colors on, the text uses
         * that color over the toolbar color; otherwise the text uses the system bar color over the
         * toolbar content color.
         */
        fun setLetterDrawable(letter: String, view: CustomTextView) {
            try {
                view.text = letter
                val shape = GradientDrawable()
                shape.shape = GradientDrawable.OVAL
                if (ColorUtils.useToolbarColors()) {
                    if (AppConstants.TOOLBAR_CONTENT_COLOR != null) {
                        view.setTextColor(Color.parseColor(AppConstants.TOOLBAR_CONTENT_COLOR))
                        shape.setColor(Color.parseColor(AppConstants.TOOLBAR_COLOR))
                    }
                } else {
                    if (AppConstants.TOOLBAR_CONTENT_COLOR != null) {
                        view.setTextColor(Color.parseColor(AppConstants.SYSTEM_BAR_COLOR))
                        shape.setColor(Color.parseColor(AppConstants.TOOLBAR_CONTENT_COLOR))
                    }
                }
                shape.setStroke(1, Color.WHITE)
                // Width and height are both the measured height, so the oval is a circle.
                // measureViewHeight runs after the letter is set above, because the height depends
                // on the text.
                shape.setSize(measureViewHeight(view), measureViewHeight(view))
                view.background = shape
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        /**
         * Applies only when storefront decryption is enabled. Any error whose string form contains
         * "401" anywhere counts, because this is a substring search, not a parsed status code.
         */
        fun isStorefrontUnauthorized(error: Throwable): Boolean {
            return AppConfig.isStoreFrontDecryptionEnabled &&
                    error.toString().contains("401")
        }

        fun showProgressLoader(context: Context) {
            try {
                // The loader is built with the caller's context and reused until dismissed.
                // showTemplateProgress replaces the shared reference, and dismissAlertDialog
                // dismisses whichever dialog is current and drops it.
                if (alertDialog == null) {
                    // The view is inflated with no parent, so its root layout params are not
                    // applied and the dialog window sizes the view.
                    val loadingLayoutInflater: LayoutInflater =
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val loadingView: View =
                        loadingLayoutInflater.inflate(R.layout.layout_progress_loader, null, false)
                    val alertDialogBuilder: AlertDialog.Builder =
                        AlertDialog.Builder(context, R.style.MyDialogTheme)
                    alertDialogBuilder.setView(loadingView)
                    alertDialogBuilder.setCancelable(false)
                    alertDialog = alertDialogBuilder.create()
                }
                alertDialog?.show()
            } catch (e: Exception) {
                MyApplicationKt.logThrowable(e, false)
                e.printStackTrace()
            }
        }

        fun dismissAlertDialog() {
            try {
                val dialog = alertDialog
                // The reference is dropped, so the next showProgressLoader builds a new dialog with
                // its caller's context, and a finished activity is not kept.
                alertDialog = null
                if (null != dialog && dialog.isShowing) {
                    dialog.dismiss()
                }
            } catch (ex: Exception) {
                MyApplicationKt.logThrowable(ex, true)
                ex.printStackTrace()
            }
        }

        /**
         * Builds a new dialog on every call, with the title shown in loading_textview, and stores
         * it in alertDialog, so the next dismissAlertDialog closes this one.
         */
        fun showTemplateProgress(title: String, activity: Activity) {
            try {
                val loadingLayoutInflater: LayoutInflater =
                    activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val loadingView: View = loadingLayoutInflater.inflate(
                    R.layout.template_progress_popup,
                    null,
                    false
                )
                val alertDialogBuilder: AlertDialog.Builder =
                    AlertDialog.Builder(activity, R.style.MyDialogTheme)
                val progressText: FontTextView =
                    loadingView.findViewById(R.id.loading_textview)
                progressText.text = title
                alertDialogBuilder.setView(loadingView)
                alertDialogBuilder.setCancelable(false)
                alertDialog = alertDialogBuilder.create()
                alertDialog?.show()
            } catch (ex: Exception) {
                MyApplicationKt.logThrowable(ex, true)
                ex.printStackTrace()
            }
        }

        /**
         * Shows the no-internet dialog from its view binding, with a translated title, description
         * and retry label. It is made non-cancelable right after show().
         */
        fun showNoInternetDialog(activity: Activity, onRetryInternetConnection: () -> Unit) {
            try {
                val binding = DialogNoInternetBinding.inflate(LayoutInflater.from(activity))
                val builder = AlertDialog.Builder(activity).setView(binding.root)
                binding.tvTitle.text = TranslationUtils.fetchTranslation(
                    AlertStrings.noInternet,
                    activity.getString(R.string.no_internet)
                )
                binding.tvDescription.text = TranslationUtils.fetchTranslation(
                    AlertStrings.checkConnection,
                    activity.getString(R.string.please_make_sure_you_are_connected_to_an_active)
                )
                binding.tvRetry.text = TranslationUtils.fetchTranslation(
                    AlertStrings.retry,
                    activity.getString(R.string.retry)
                )
                val dialog = builder.show()
                dialog.setCancelable(false)
                // The listener goes on the binding's own button rather than a dialog button, so
                // the dialog does not close on its own. The retry callback runs first, then the
                // dialog is dismissed.
                binding.btnRetry.setOnClickListener {
                    onRetryInternetConnection()
                    dialog.dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Tracks a home widget tap and optionally follows it. A blank value does nothing at all.
         * The analytics event is named after the widget's addon name, followed by two spaces and
         * "Clicked". Metrics record LiveVideoConfig's widget type for live_video values and the
         * widget's own type otherwise.
         */
        fun handleWidgetClick(
            dynamicObject: DynamicObject,
            context: Context,
            widget: Widget,
            activity: Activity,
            source: String,
            redirect: Boolean
        ) {
            try {
                if (dynamicObject.value.isBlank()) {
                    return
                }
                val eventJson = JSONObject()
                eventJson.put("Type", source)
                eventJson.put("Name", dynamicObject.name)
                eventJson.put("Value", dynamicObject.value)
                eventJson.put("App Name", AppConstants.APP_NAME)
                eventJson.put("Title", widget.title?.optString("name", AppConstants.EMPTY_STRING))
                AnalyticsUtils.trackEvent(widget.addonName + "  Clicked", eventJson, activity)
                val widgetType: String = if (dynamicObject.value == "live_video") {
                    LiveVideoConfig.getWidgetType()
                } else {
                    widget.widgetType
                }
                EngineeringMetrics.trackWidgetClick(CheckoutSource.HOME, widgetType)
                if (redirect) {
                    RedirectionUtils.redirect(activity, context, dynamicObject, source)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Posts a one-click checkout request, for either the product on the detail page or the
         * whole local cart, and passes the reply to BrowserLaunchCallback. The body carries the
         * app id, the line items and a discount code. The database opened first is closed at the
         * end, whether or not the request was built.
         */
        fun sendOneClickCheckoutEvent(context: Context, product: Product?, fromPDP: Boolean) {
            val db = DbHelper(context)
            db.open()
            val jsonObject = JSONObject()
            val source =
                if (fromPDP) CheckoutSource.PRODUCT_DETAIL.value
                else CheckoutSource.CART.value
            try {
                jsonObject.put(
                    UtilityConstants.CheckoutParam.APPID.value,
                    AppConstants.APP_ID
                )
                val params = JSONArray()
                // A null product on the detail page still sends a request, with an empty line-item
                // array. The cart path likewise sends an empty array for an empty cart.
                if (fromPDP) {
                    if (product != null) {
                        val obj = JSONObject()
                        obj.put(
                            UtilityConstants.CheckoutParam.VARIANTID.value,
                            ColorUtils.variantIdFromOptionString(product.optionString)
                        )
                        // The product's own quantity is used only when CartChecks allows quantity
                        // for it; otherwise a single unit is sent.
                        if (CartChecks.isQuantityEnabled(product)) {
                            obj.put(
                                UtilityConstants.CheckoutParam.QUANTITY.value,
                                product.quantity.toInt()
                            )
                        } else {
                            obj.put(UtilityConstants.CheckoutParam.QUANTITY.value, "1")
                        }
                        obj.put(
                            UtilityConstants.CheckoutParam.PRODUCTID.value,
                            product.productID
                        )
                        params.put(obj)
                    }
                } else {
                    val existingProducts = CartChecks.getCartProducts(db, "")
                    if (existingProducts.size > 0) {
                        for (sProduct in existingProducts) {
                            val obj = JSONObject()
                            obj.put(
                                UtilityConstants.CheckoutParam.VARIANTID.value,
                                ColorUtils.variantIdFromOptionString(sProduct.optionString)
                            )
                            obj.put(
                                UtilityConstants.CheckoutParam.QUANTITY.value,
                                sProduct.quantity.toInt()
                            )
                            obj.put(
                                UtilityConstants.CheckoutParam.PRODUCTID.value,
                                sProduct.productID
                            )
                            params.put(obj)
                        }
                    }
                }
                jsonObject.put(UtilityConstants.CheckoutParam.LINEITEMS.value, params)
                var couponCode: String = AppConstants.EMPTY_STRING
                // The auto coupon is read only when the feature is on and the addon config has an
                // auto_coupon entry. A missing coupon_code is printed and leaves the code at its
                // empty default.
                if (AppConfig.autoApplyCouponEnabled && AppConfig.addonConfigJson.has("auto_coupon")) {
                    try {
                        couponCode =
                            AppConfig.addonConfigJson.getJSONObject("auto_coupon")
                                .getString("coupon_code")
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
                // A discount code remembered by the order summary screen wins over the configured
                // auto coupon.
                val appliedCouponCode: String? =
                    if (OrderSummaryActivity.autofillDiscountCode.isNotEmpty()) {
                        OrderSummaryActivity.autofillDiscountCode
                    } else {
                        couponCode
                    }
                jsonObject.put(UtilityConstants.CheckoutParam.DISCOUNTCODE.value, appliedCouponCode)
                val url: String =
                    AppConstants.BASE_API_URL + "/api/v1/one-click-checkout"
                // The header is a digest of the endpoint URL alone, so it is the same for every
                // request to this endpoint.
                val headers = JSONObject()
                headers.put(
                    "Authorization",
                    ColorUtils.formatDigest(ColorUtils.computeDigest(url))
                )
                headers.put("Content-Type", "application/json")
                QualaroApi.requestJsonWithBody(
                    url, headers, jsonObject,
                    BrowserLaunchCallback(context, source, url, jsonObject)
                )
            } catch (ex: Exception) {
                ex.printStackTrace()
                jsonObject.put(
                    "message",
                    ex.message ?: ""
                )
                // Failures are reported to the log under the checkout source.
                DatadogLogs.logApiThrowable(
                    source,
                    "/api/v1/one-click-checkout",
                    ex
                )
            }
            // Reached both after success and after a caught failure, because every exception
            // inside the try is handled.
            db.close()
        }

        /**
         * Resets the app to a fresh state. This covers language, app id and the sandbox flag in
         * FlagStore; checkout, social-login and live-video preferences; the in-memory AppConfig
         * and session data; and the local cart, recently viewed, wishlist and order tables. Saved
         * credentials and tokens survive when persistLoginAcrossStores is on.
         */
        fun clearAllSessionData(context: Context) {
            val mDatabase = DbHelper(context)
            try {
                FlagStore.write("selected_language", "")
                FlagStore.removeValue("APP_ID")
                FlagStore.setFlag("sandbox_mode_enabled", false)
                if (!AppConfig.persistLoginAcrossStores) {
                    FlagStore.write("CustomerEmailPrefs", "")
                    FlagStore.write("CustomerPassword", "")
                    PreferenceManager.saveValue("USER EMAIL", "")
                    PreferenceManager.saveValue("USER ID", "")
                    PreferenceManager.saveValue("USER PASSWORD", "")
                    PreferenceManager.saveValue("USER ACCESS TOKEN", "")
                    PreferenceManager.saveValue("USER ACCESS TOKEN EXPIRY", "")
                    PreferenceManager.saveValue("LAST RETRY TOKEN TIME", 0L)
                }
                AppConfig.clearInstance()
                MyApplicationKt.setSessionData(null)

                PreferenceManager.saveValue("CHECKOUT_ID", "")
                LowCodeHelper.clearCheckout()
                PreferenceManager.saveValue("CHECKOUT_URL", "")
                PreferenceManager.saveValue("MULTI PASS ENABLE", false)
                PreferenceManager.saveValue("MULTI_PASS_ACCESS_TOKEN", "")
                PreferenceManager.saveValue("GOOGLE SOCIAL LOGIN", false)
                PreferenceManager.saveValue("FACEBOOK SOCIAL LOGIN", false)
                PreferenceManager.saveValue("dontshowagain", false)
                // Writes the same fixed build literal that getClientInfo sends.
                PreferenceManager.saveValue("APP VERSION", "15")
                PreferenceManager.saveValue(
                    AppConstants.LIVE_VIDEO_CHANNEL_ID,
                    AppConstants.EMPTY_STRING
                )
                PreferenceManager.saveValue(
                    "TOKEN_TEXT",
                    AppConstants.EMPTY_STRING
                )

                // The tables are cleared only when the application already holds a database
                // helper, and the user is logged out only inside this branch.
                if (MyApplicationKt.getInstance().dbHelper != null) {
                    CartChecks.clearCart(mDatabase)
                    CartChecks.clearRecentlyViewed(mDatabase)
                    CartChecks.clearWishlist(mDatabase)
                    CartChecks.clearOrders(mDatabase)
                    /** Clear User */
                    if (User2.getCurrentUser() != null) {
                        User2.logoutUser()
                    }
                    mDatabase.close()
                }
            } catch (e: Exception) {
                MyApplicationKt.logException(e, true)
                e.printStackTrace()
            }
        }

        /**
         * Depth-first search for a content_type of "html" in the object or any nested object.
         * Arrays are not searched, so {"a": {"content_type": "html"}} returns true while the same
         * object inside an array does not.
         */
        fun containsHtmlContent(jsonObject: JSONObject): Boolean {
            val keys: Iterator<String> = jsonObject.keys()
            while (keys.hasNext()) {
                val key: String = keys.next()
                val innerValue = jsonObject.opt(key)
                if (innerValue is JSONObject) {
                    if (containsHtmlContent(innerValue)) {
                        return true
                    }
                } else if (key == "content_type" && innerValue == "html") {
                    return true
                }
            }
            return false
        }

        /**
         * Example: an expiry of 3600 seconds with a refresh time of T ms gives T + 3,600,000 -
         * 300,000, so the token counts as expired from 55 minutes after T. Missing values default
         * to "0", giving -300,000, which is always in the past. A stored value that isn't a whole
         * number makes toLong throw, which also returns true.
         */
        fun isTokenExpired(): Boolean {
            try {
                val accessTokenExpiry: Long = PreferenceManager
                    .getValue("ACCESS TOKEN EXPIRY", "0").toString().toLong()
                val lastRetrySessionTime: Long = PreferenceManager
                    .getValue("REFRESH TOKEN TIME", "0").toString().toLong()
                // Treat the token as expired five minutes before its actual expiry
                val sessionExpiryTime = lastRetrySessionTime - 300000 + accessTokenExpiry * 1000
                return !(System.currentTimeMillis() < sessionExpiryTime)
            } catch (e: java.lang.Exception) {
                return true
            }
        }

        /**
         * Replaces the seven position lists with new empty arrays, so trackWebViewPositions
         * reports only positions recorded after this call.
         */
        fun resetLowCodeLists() {
            try {
                LowCodeHelper.aboveCartItemPositions = JSONArray()
                LowCodeHelper.belowCartItemPositions = JSONArray()
                LowCodeHelper.belowAddMorePositions = JSONArray()
                LowCodeHelper.abovePriceDetailsPositions = JSONArray()
                LowCodeHelper.belowPriceDetailsPositions = JSONArray()
                LowCodeHelper.belowClearCartPositions = JSONArray()
                LowCodeHelper.hiddenPositions = JSONArray()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Logs the cart page's UI tweak configuration as a business metric under the customize
         * event.
         */
        fun trackCustomizeMetrics() {
            try {
                val dataJson = JSONObject()
                dataJson.put("screen", CheckoutSource.CART)
                dataJson.put("tweaks", AppConfig.cartPageUIComponentsJson)
                EngineeringMetrics.logEvent("customize", dataJson, LogLevel.INFO, TrackerType.BUSINESS_METRICS)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Counts the web-view banners configured for each cart slot, treating a null list as 0.
         * Only when the total is above 0 does it log two customize events: one with the total, and
         * one with the count per slot that lists only slots with banners. Example: 2 above the
         * cart items and 1 hidden give a total of 3 and {above_cart_item: 2, hidden: 1}.
         */
        fun trackWebViewBannerCount() {
            try {
                val data = AppConfig.cartWebViewBannerResponse
                val aboveCartItems = data.aboveCartItem?.size ?: 0
                val belowCartItems = data.belowCartItem?.size ?: 0
                val belowAddMore = data.belowAddMore?.size ?: 0
                val abovePriceDetails = data.abovePriceDetails?.size ?: 0
                val belowPriceDetails = data.belowPriceDetails?.size ?: 0
                val aboveClearCart = data.aboveClearCart?.size ?: 0
                val hidden = data.hidden?.size ?: 0
                var totalWebViewCount = 0
                val bannerJson = JSONObject()
                if (aboveCartItems > 0) {
                    totalWebViewCount += aboveCartItems
                    bannerJson.put("above_cart_item", aboveCartItems)
                }
                if (belowCartItems > 0) {
                    totalWebViewCount += belowCartItems
                    bannerJson.put("below_cart_item", belowCartItems)
                }
                if (belowAddMore > 0) {
                    totalWebViewCount += belowAddMore
                    bannerJson.put("below_add_more", belowAddMore)
                }
                if (abovePriceDetails > 0) {
                    totalWebViewCount += abovePriceDetails
                    bannerJson.put("above_price_details", abovePriceDetails)
                }
                if (belowPriceDetails > 0) {
                    totalWebViewCount += belowPriceDetails
                    bannerJson.put("below_price_details", belowPriceDetails)
                }
                if (aboveClearCart > 0) {
                    totalWebViewCount += aboveClearCart
                    bannerJson.put("below_clear_cart", aboveClearCart)
                }
                if (hidden > 0) {
                    totalWebViewCount += hidden
                    bannerJson.put("hidden", hidden)
                }
                // Both events are skipped when no slot has a banner.
                if (totalWebViewCount > 0) {
                    val metricsJson = JSONObject()
                    metricsJson.put("screen", CheckoutSource.CART)
                    metricsJson.put("totalWebViewCount", totalWebViewCount)
                    metricsJson.put("environment", getEnvironment())
                    EngineeringMetrics.logEvent("customize", metricsJson, LogLevel.INFO, TrackerType.PERFORMANCE_METRICS)

                    val internalMetricsJson = JSONObject()
                    internalMetricsJson.put("screen", CheckoutSource.CART)
                    internalMetricsJson.put("environment", getEnvironment())
                    internalMetricsJson.put("webViewPositionCount", bannerJson)
                    EngineeringMetrics.logEvent("customize", internalMetricsJson, LogLevel.INFO, TrackerType.PERFORMANCE_METRICS)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Collects each non-empty position list as a single-key object in one array, in the fixed
         * slot order. The array is logged only when at least one slot has positions.
         */
        fun trackWebViewPositions() {
            try {
                val array = JSONArray()
                val aboveCartItem = JSONObject()
                if (LowCodeHelper.aboveCartItemPositions.length() > 0) {
                    aboveCartItem.put("above_cart_item", LowCodeHelper.aboveCartItemPositions)
                    array.put(aboveCartItem)
                }

                val belowCartItem = JSONObject()
                if (LowCodeHelper.belowCartItemPositions.length() > 0) {
                    belowCartItem.put("below_cart_item", LowCodeHelper.belowCartItemPositions)
                    array.put(belowCartItem)
                }

                val belowAddMore = JSONObject()
                if (LowCodeHelper.belowAddMorePositions.length() > 0) {
                    belowAddMore.put("below_add_more", LowCodeHelper.belowAddMorePositions)
                    array.put(belowAddMore)
                }

                val abovePriceDetails = JSONObject()
                if (LowCodeHelper.abovePriceDetailsPositions.length() > 0) {
                    abovePriceDetails.put("above_price_details", LowCodeHelper.abovePriceDetailsPositions)
                    array.put(abovePriceDetails)
                }

                val belowPriceDetails = JSONObject()
                if (LowCodeHelper.belowPriceDetailsPositions.length() > 0) {
                    belowPriceDetails.put("below_price_details", LowCodeHelper.belowPriceDetailsPositions)
                    array.put(belowPriceDetails)
                }

                val belowClearCart = JSONObject()
                if (LowCodeHelper.belowClearCartPositions.length() > 0) {
                    belowClearCart.put("below_clear_cart", LowCodeHelper.belowClearCartPositions)
                    array.put(belowClearCart)
                }

                val hidden = JSONObject()
                if (LowCodeHelper.hiddenPositions.length() > 0) {
                    hidden.put("hidden", LowCodeHelper.hiddenPositions)
                    array.put(hidden)
                }

                if (array.length() > 0) {
                    val metricsJson = JSONObject()
                    metricsJson.put("screen", CheckoutSource.CART)
                    metricsJson.put("webViewPosition", array)
                    EngineeringMetrics.logEvent("customize", metricsJson, LogLevel.INFO, TrackerType.PERFORMANCE_METRICS)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Builds the metric payload for removing a product: productId and the cause always,
         * variantId only when optionString is non-empty, and handle when
         * AppConfig.minMaxifyEnabled is set. If any put throws, the partly filled object is
         * returned after productId is set again.
         */
        fun productToRemoveJson(product: Product, causeOfRemove: String): JSONObject {
            val productJSON = JSONObject()
            return try {
                when {
                    !product.optionString.isNullOrEmpty() -> {
                        productJSON.put("productId", product.productID)
                        productJSON.put("variantId", ColorUtils.parseVariantId(product.optionString))
                        productJSON.put(MetricKey.CAUSE_OF_REMOVE.value, causeOfRemove)
                        if (AppConfig.minMaxifyEnabled) {
                            productJSON.put("handle", AppConstants.cartProductsHandle[product.productID])
                        }
                    }

                    else -> {
                        productJSON.put("productId", product.productID)
                        productJSON.put(MetricKey.CAUSE_OF_REMOVE.value, causeOfRemove)
                        if (AppConfig.minMaxifyEnabled) {
                            productJSON.put("handle", AppConstants.cartProductsHandle[product.productID])
                        }
                    }
                }
                productJSON
            } catch (ex: Exception) {
                productJSON.put("productId", product.productID)
                productJSON
            }
        }

        /**
         * Positions the slider dots by substring tests on AppConfig.sliderDotsPosition, so a value
         * like "top_right" sets both axes. "top" is checked before "bottom" and "left" before
         * "right". With no horizontal keyword, no alignment rule is added. The X margin is applied
         * to both sides.
         */
        fun layoutSliderDots(layoutParams: RelativeLayout.LayoutParams, view: View) {
            try {
                if (AppConfig.sliderDotsPosition.contains("top")) {
                    layoutParams.topMargin = AppConfig.sliderDotsYMargin
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
                } else if (AppConfig.sliderDotsPosition.contains("bottom")) {
                    // Bottom placement moves the view itself rather than adding a rule. A Y margin
                    // of 30 sets the view's y position to -20.
                    view.y = -(AppConfig.sliderDotsYMargin - 10).toFloat()
                }

                if (AppConfig.sliderDotsPosition.contains("left")) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
                } else if (AppConfig.sliderDotsPosition.contains("right")) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
                }

                layoutParams.leftMargin = AppConfig.sliderDotsXMargin
                layoutParams.rightMargin = AppConfig.sliderDotsXMargin
                view.layoutParams = layoutParams
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Returns the translated name of the entry whose value equals the given value, with the
         * entry's own name passed as the fallback argument. A later match overwrites an earlier
         * one, and no match returns an empty string. An entry missing a key stops the scan,
         * keeping whatever was found so far.
         */
        fun getTranslatedValue(dataArray: JSONArray, value: String): String {
            var result = ""
            try {
                for (i in 0 until dataArray.length()) {
                    val jsonObject = dataArray.getJSONObject(i)
                    if (value == jsonObject.getString("value")) {
                        result = TranslationUtils.fetchTranslation(
                            jsonObject.getString("translate_key"),
                            jsonObject.getString("name")
                        )
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            return result
        }

        /**
         * A null receiver returns false. Because it is declared inside the companion, Kotlin
         * callers need the companion in scope, for example inside with(AppUtils).
         */
        fun String?.isNotificationScreen(): Boolean {
            return this.equals("Notification Fragment") || this.equals("Notification Activity")
        }

        /**
         * Inserts a new image row, named by generateImageFileName, into the shared MediaStore
         * images collection, then writes the bitmap into it as JPEG at quality 100. Returns the
         * new Uri, or null when the insert is refused or the write throws.
         */
        fun saveBitmapToGallery(context: Context, bitmap: Bitmap): Uri? {
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, generateImageFileName())
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            if (uri != null) {
                try {
                    context.contentResolver.openOutputStream(uri)?.use { stream ->
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    }
                    return uri
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return null
        }
    }

    /**
     * Single-method callback for the positive actions of showActionDialog, showConfirmationDialog
     * and showAppUpdateDialogWithAction.
     */
    interface DialogAction {
        fun onAction()
    }
}
