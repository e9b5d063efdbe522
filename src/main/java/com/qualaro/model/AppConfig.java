/*
 * Holds the store configuration as public static fields that the store-data parser writes and the
 * rest of the app reads. Every screen therefore sees the same values, and loading another store's
 * data overwrites the old ones. Booleans start false, strings mostly start empty, and JSON holders
 * start either empty or null until the data arrives. The nested classes give typed shapes to the
 * add-on, onboarding and cart banner settings. The only encapsulated state is the order in
 * progress, which getCurrentOrder creates lazily and clearInstance drops.
 */
package com.qualaro.model;

import android.graphics.drawable.Drawable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import language.SupportedLanguage;

/**
 * The current store's configuration, filled from its store data (see api.ListParser), and the
 * order in progress.
 */
public class AppConfig {

    /**
     * None of the flags in this class is initialised, so each starts false and its feature stays
     * off until store data sets it to true.
     */
    public static boolean onboardPageEnabled;
    public static boolean onboardingPreferencesEnabled;
    public static boolean hideOnBoardingCountryListPage;
    /** The onboarding page's content: logo, button color, promotion text. */
    public static JSONObject onBoardPage = new JSONObject();
    public static OnboardingPageModel onboardingPageModel = new OnboardingPageModel();
    /**
     * The language is "en" until store data names another one.
     */
    public static String defaultLanguage = "en";
    public static boolean multiLanguageEnabled;
    public static boolean appendLanguageCode;
    public static String marketCountry = "";
    public static boolean shopifyMarketsEnabled;
    /** Growave keeps a signed-in customer's wishlist on the backend too. */
    public static boolean growaveEnabled;
    /** Hides how many of an option are left. */
    public static boolean hide_instock_status;
    public static boolean webViewStoreSwitcherEnabled;
    public static boolean showStoreSwitcherOnEveryAppOpen;
    public static boolean isStoreSelected;
    public static JSONObject splashWebViewJson = new JSONObject();
    public static boolean isAppLaunchingSoon;
    public static boolean agePopupEnabled;
    /**
     * Starts null, unlike the JSON objects above that start empty, so readers need a null check
     * before iterating it.
     */
    public static JSONArray lockedRoutes;
    public static boolean lockedRouteEntireStore;
    public static boolean nativeCheckoutEnabled;
    public static boolean newCustomerAccountEnabled;
    public static JSONObject newCustomerAccountConfig;
    public static boolean accessTokenLoginEnabled;
    public static boolean isFetchLoginCalled;
    public static boolean persistLoginAcrossStores;
    public static boolean clearCartOnLogoutEnabled;
    public static boolean isStoreFrontDecryptionEnabled;
    public static boolean swapMyShopifyDomain;
    public static boolean initMobileBuySDKWithLocale;
    public static boolean developerModeEnabled;
    public static boolean isQualaroScriptsActive;
    public static boolean enableRetrofitNetworkCall;
    public static boolean marketUrlEnabledForAppUpdate;
    /**
     * These run and device identifiers start as empty strings rather than null.
     */
    public static String sessionId = "";
    public static String deviceId = "";
    public static String anonymousID = "";
    public static String inHouseEventsBaseUrl = "";
    /** Null until store data arrives: a missing add-on config forces a refresh on the next start. */
    public static JSONObject addonConfigJson;
    /**
     * Starts with caching off, a zero duration, no excluded paths and both restrictions false, so
     * the app runs uncached and unrestricted until the add-on data sets these values.
     */
    public static NewAddonObject newAddonObject = new NewAddonObject();

    public static boolean androidSentry;
    public static boolean sentrySDKEnabled;
    public static String sentryDsn = "";
    public static String SentryMinVersion = "0";
    public static boolean branchSDKEnabled;
    public static boolean cleverTapEnabled;
    public static boolean webEngageEnabled;
    public static boolean GrowlyticsEnabled;
    public static boolean findifyEnabled;
    public static boolean isWishlistEnabled;
    public static boolean huaweiCitySupport;
    /** The product list: sort and filter bar, saved searches, share and home buttons, price testing. */
    public static boolean sortFilterEnabled;
    public static boolean savedSearchNotifEnabled;
    public static boolean shareCollectionEnabled;
    public static boolean homeIconInSearchResultsPagesEnabled;
    public static boolean isPriceTestingEnabled;
    public static boolean hideOutOfStockProducts;

    /**
     * An ISO 4217 currency code as text, USD until store data sets another.
     */
    public static String isoCurrencyCode = "USD";
    public static boolean flitsEnabled;
    public static boolean rewardifyFlagEnabled;
    public static String globalPlaceholderURL = "";
    public static Drawable globalPlaceholder;
    public static float IMAGE_WIDTH;
    public static String sliderDotsPosition = "";
    public static int sliderDotsXMargin;
    public static int sliderDotsYMargin;
    public static boolean recentlyViewed;
    public static int recentlyViewedAging;
    /** The store's categories, which the home page's category list shows; null when the store names none. */
    public static List<DynamicObject> categories;

    /**
     * Starts as an empty product rather than null.
     */
    public static Product boxProduct = new Product();
    public static boolean giftWrapperEnabled;
    /** The product the cart's gift-wrap option adds; null when the store names none. */
    public static Product giftWrapperProduct;
    public static boolean hideDefaultVariantEnabled;
    public static String contactForPriceTag = "";
    public static boolean membershipPriceEnabled;
    public static int membershipPercentage;
    public static String membershipIcon = "";
    public static boolean metafieldBasedPricing;
    public static boolean showDiscountValue;
    public static String discountFrom = "";
    public static double discountInAllPagesPercentage;
    /** Line item handle to its discount type and description. */
    public static HashMap<String, HashMap<String, String>> discountDetails = new HashMap<>();
    public static boolean autoApplyCouponEnabled;
    public static boolean checkoutDisabled;
    public static String checkoutDisabledTranslationKey = "";
    public static JSONObject cartPageUIComponentsJson = new JSONObject();
    /**
     * Each of its position lists starts null, so a position that has no banners may still be null
     * rather than empty.
     */
    public static CartWebViewBanners cartWebViewBannerResponse = new CartWebViewBanners();

    public static boolean minMaxifyEnabled;
    /**
     * The general limits start null while the alert messages start empty, so only the limits need
     * a null check.
     */
    public static JSONObject minMaxifyGeneralLimits;
    public static String minMaxifyAlertTitleMsg = "";
    public static String minMaxifyCartAutoUpdatelertMsg = "";
    public static String minMaxifyCombineProductMaximumAlertMsg = "";
    public static String minMaxifyCombineProductMinimumAlertMsg = "";
    public static String minMaxifyCombineProductMultipleAlertMsg = "";
    public static String minMaxifyMaximumSubTotalAlertMsg = "";
    public static String minMaxifyMinimumSubTotalAlertMsg = "";
    public static String minMaxifyMaximumTotalItemsAlertMsg = "";
    public static String minMaxifyMinimumTotalItemsAlertMsg = "";
    public static String minMaxifyMultipleTotalItemsAlertMsg = "";
    public static String minMaxifyMaximumWeightAlertMsg = "";
    public static String minMaxifyMinimumWeightAlertMsg = "";
    public static String orderNotValidMsg = "";

    /**
     * Private, so every read goes through getCurrentOrder, which never returns null.
     */
    private static Order currentOrder;

    /** The order in progress; a new one is started when none is. */
    public static Order getCurrentOrder() {
        // The first call after start-up or after clearInstance returns a fresh Order with empty
        // ids, a total of 0 and no items. Later calls return that same object until it is cleared
        // again.
        if (currentOrder == null) currentOrder = new Order();
        return currentOrder;
    }

    /** Drops the order in progress, as a store switch or a logout does. */
    public static void clearInstance() {
        // Only the reference is dropped. A caller that still holds the old order keeps it, and the
        // next getCurrentOrder starts a new one.
        currentOrder = null;
    }

    /** The store's add-ons that shape network calls. */
    public static class NewAddonObject {
        /**
         * Final, so this settings object lasts as long as the add-on object. Updates go through
         * CachingSettings.set rather than by replacing the object.
         */
        private final ClientCaching clientCaching = new ClientCaching();
        public final RestrictShopifySdkCall restrictShopifySdkCall = new RestrictShopifySdkCall();

        public ClientCaching getClientCaching() {
            return clientCaching;
        }
    }

    public static class ClientCaching {
        /**
         * Final, and changed only in place through set.
         */
        private final CachingSettings android = new CachingSettings();
        /** Path segments that are never cached; empty means the app's defaults. */
        public ArrayList<String> preventCachingArray = new ArrayList<>();

        public CachingSettings getAndroid() {
            return android;
        }
    }

    public static class CachingSettings {
        private boolean enabled;
        private int cacheInSeconds;

        public boolean getEnabled() {
            return enabled;
        }

        public int getCacheInSeconds() {
            return cacheInSeconds;
        }

        /**
         * Writes both values together, so the flag and its duration are always updated as a pair.
         * Enabled with 0 seconds is accepted here.
         */
        public void set(boolean enabled, int cacheInSeconds) {
            this.enabled = enabled;
            this.cacheInSeconds = cacheInSeconds;
        }
    }

    public static class RestrictShopifySdkCall {
        /**
         * Final; its flags are changed in place.
         */
        public final Restriction android = new Restriction();
    }

    public static class Restriction {
        /**
         * Both start false and are set independently, and nothing here stops both from being true.
         */
        public boolean hardRestriction;
        public boolean softRestriction;
    }

    /** The onboarding page's typed settings (store data "onboardingPageModel"). */
    public static class OnboardingPageModel {
        /**
         * Null until the onboarding data is parsed.
         */
        public OnboardingConfig onboardingConfig;
    }

    public static class OnboardingConfig {
        public List<SupportedLanguage> supportedLanguages;
    }

    /** The web banners the cart page shows, by position. */
    public static class CartWebViewBanners {
        public List<JSONObject> aboveCartItem;
        public List<JSONObject> belowCartItem;
        public List<JSONObject> belowAddMore;
        public List<JSONObject> abovePriceDetails;
        public List<JSONObject> belowPriceDetails;
        public List<JSONObject> aboveClearCart;
        public List<JSONObject> hidden;
    }
}
