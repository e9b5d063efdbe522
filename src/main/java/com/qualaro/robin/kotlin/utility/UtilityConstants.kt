/*
 * Groups string keys, labels and config values in nested enums and objects. Most enums expose
 * their text as label, with value returning the same string. Alongside the fixed keys it holds
 * mutable shared state: CachingConfig.cacheTimeout and the companion's shopDomain, authToken and
 * storeIdentifier. CachingConfig also picks, on each call, whether the name list comes from
 * AppConfig or from its built-in defaults.
 */
package com.qualaro.robin.kotlin.utility

import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants

class UtilityConstants {

    /**
     * Unlike most enums here, this one exposes only label, with no value alias.
     */
    enum class ReviewIntegration(val label: String) {
        OKENDO("Okendo")
    }

    object OnboardingKeys {
        val onBoardingFlagKey: String = "fromOnBoarding"
        val countryListKey: String = "country_list"
    }

    object ReferralConfig {
        val REFERRAL_KEY: String = "birthday_gift"
        val REFERRAL_TITLE: String = "Refer a Friend"
    }

    object CachingConfig {
        /**
         * Mutable and shared across the process, so a change here is seen by every later reader.
         */
        var cacheTimeout: Long = 500
        /**
         * Twelve fallback names.
         */
        private val defaultList: ArrayList<String> =
            arrayListOf(
                "storedata",
                "availability",
                "deliveryareas",
                "delivery_options",
                "fetchCalendar",
                "current_live",
                "live_video",
                "current_pending",
                "zipcode_validator",
                "delivery_pickup_time_slots",
                "mobile",
                "multipleDiscounts",
            )

        /**
         * Uses the configured list when it has entries and the built-in defaults when it is empty
         * or reading the config throws.
         */
        fun getCacheArrayList(): ArrayList<String> {
            return try {
                val cacheArrayList = AppConfig.newAddonObject.clientCaching.preventCachingArray
                // Example: a configured list holding only storedata replaces all twelve defaults
                // rather than adding to them.
                if (cacheArrayList.isNotEmpty()) {
                    cacheArrayList
                } else {
                    defaultList
                }
            } catch (e: Exception) {
                e.printStackTrace()
                defaultList
            }
        }
    }

    enum class PathSegment(val label: String) {
        COLLECTIONS("collections"),
        PRODUCTS("products"),
        REWARD("reward");

        /**
         * value is an alias for label, so both give the same string, for example products for
         * PRODUCTS.
         */
        val value: String get() = label
    }

    enum class CheckoutParam(val label: String) {
        APPID("appId"),
        VARIANTID("variantId"),
        QUANTITY("quantity"),
        PRODUCTID("productId"),
        LINEITEMS("lineItems"),
        DISCOUNTCODE("discountCode");

        val value: String get() = label
    }

    enum class Brand(val label: String) {
        HUAWEI("huawei"),
        HONOR("honor");

        val value: String get() = label
    }

    enum class ScreenName(val label: String) {
        REWARDS("Rewards");

        val value: String get() = label
    }

    object IpCheckUrl {
        /**
         * Evaluated once, on first access to IpCheckUrl, by appending /v1/ip/check to
         * AppConstants.BASE_API_URL.
         */
        val url = AppConstants.BASE_API_URL + "/v1/ip/check"
    }

    /**
     * Only label is exposed, and the texts mix styles, for example customer_id beside Source and
     * LUID.
     */
    enum class AnalyticsUserKey(val label: String) {
        CUSTOMERID("customer_id"),
        EMAIL("email"),
        PHONE("phone"),
        UNIQUEUSERID("unique_user_id"),
        SOURCE("Source"),
        QUALARO("Acme"),
        LUID("LUID"),
    }

    enum class PlaceholderTemplate(val label: String) {
        /**
         * The braces are part of the text, so any template replacement must match {{quantity}}
         * exactly.
         */
        QUANTITY("{{quantity}}"),
    }

    companion object {
        /**
         * These start as null until something assigns them, so readers must handle the unset case.
         */
        var shopDomain: String? = null
        var authToken: String? = null
        var storeIdentifier: String? = null

        /** The app's font, in its assets. */
        fun getFontPath(): String = "fonts/app_font.ttf"
    }

    /**
     * Mixes integration names with plain keys and messages such as url, key, isEnabled and No
     * Integration Token. label holds the exact text, and value returns it.
     */
    enum class Integrations(val label: String) {
        KLAVIYO("Klaviyo"),
        GROWLYTICS("growlytics"),
        QUALARO_ANALYTICS("qualaroAnalytics"),
        ROUTE_SHIPPING("routeShipping"),
        STACKED_DISCOUNT("stackedDiscount"),
        BACK_IN_STOCK("backInStock"),
        PR("personalizedRecommendation"),
        SOCIAL_LOGIN_GOOGLE("socialLoginGoogle"),
        SOCIAL_LOGIN_FACEBOOK("socialLoginFacebook"),
        REVIEWS("reviews"),
        EXCEPTION("exception"),
        URL("url"),
        KEY("key"),
        GROWAVE("growave"),
        NO_TOKEN("No Integration Token"),
        REWARDS("rewards"),
        INTEGRATION_NAME("name"),
        ZIPCODE_VALIDATOR("zipcodeValidator"),
        ZIPCODE("zipcode"),
        MINMAXIFY("minmaxify"),
        CHAT_ICON_URL("chatIcon"),
        CART_COUNT("cartCount"),
        ENABLED("isEnabled"),
        COUPON_CODE("couponCode"),
        USER_ID("userId"),
        VARIANT_ID("variantId"),
        PRODUCT_ID("productId"),
        SIZECHART("size chart"),
        ZAPIET("zapiet"),
        BUYNOWPAYLATER("buyNowPayLater");

        val value: String get() = label
    }
}
