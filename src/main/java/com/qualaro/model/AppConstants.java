/*
 * Everything here is shared mutable state. loadConstants overwrites the build settings and must
 * run before any of them is read. Whatever parses store data writes the store values. Each
 * preference helper wraps a single key of PreferenceManager, so the getter and setter for a value
 * stay in step only by using the same key text.
 */
package com.qualaro.model;

import android.content.Context;
import android.graphics.Typeface;

import com.qualaro.robin.kotlin.data.manager.PreferenceManager;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * The app's settings, read by loadConstants from the assets file app.properties (a Java system
 * property "robin.<key>" overrides a key, so a run or a test can point the app at another
 * backend), and the store's values that its store data sets (see api.ListParser).
 */
public class AppConstants {

    public static final String EMPTY_STRING = "";
    public static final String UTF_8 = "UTF-8";
    public static final String DEFAULT = "Default";
    public static final String DEFAULT_TITLE = "Default Title";
    public static final String RELEVANCE = "relevance";
    /**
     * These query fragments start with "&", so they are appended to a URL that already has a query
     * string.
     */
    public static final String SEARCH_QUERY = "&q=";
    public static final String LANGUAGE_CODE = "&language_code=";
    public static final String SUGGESTION_CALL = "&suggestion=true";
    public static final String BOTTOM_BAR_MY_ACCOUNT = "my_account";
    /**
     * The units begin with a space so they can follow a number directly, as "2" + HRS gives "2
     * hrs".
     */
    public static final String HR = " hr";
    public static final String HRS = " hrs";
    public static final String MIN = " min";
    public static final String MINS = " mins";

    // Settings of this build of the app.
    public static String APP_ID = "";
    public static String APP_NAME = "";
    public static String PACKAGE_NAME = "";
    public static String QUALARO_VERSION = "";
    public static String BASE_API_URL = "";
    public static String OTP_LOGIN_BASE_API_URL = "";
    /** Where the store's customer account API is. */
    public static String CUSTOMER_ACCOUNT_URL = "";
    public static String COUNTRY_LOOKUP_URL = "";
    public static boolean HAS_PREVIEW_MODE_ENABLED;
    public static String STORE_PLATFORM = "";
    public static String DEFAULT_COUNTRY = "";
    public static String ANALYTIC_KEY = "";
    public static boolean FACEBOOK_SDK_ENABLED;
    public static String FACEBOOK_SDK_APPID = "";
    public static boolean MOENGAGE_SDK_ENABLED;
    public static String MOENGAGE_SDK_APPID = "";
    public static boolean IS_CLEVERTAP_ENABLED;
    public static boolean SHOULD_FORCE_UDPATE;
    public static boolean MULTIPLE_GEO_LOCATION_ENABLED;
    /**
     * Kept as text, and stays "0" when the file lacks the key.
     */
    public static String SPLASH_LOADING_TIME = "0";
    public static String DEV_SERVERS_JWT_KET = "";

    // Values of the current store, from its store data.
    public static boolean STORE_IS_ACTIVE;
    public static boolean MAINTENANCE_MODE_ON;
    public static String SHOPIFY_DOMAIN = "";
    public static String SHOPIFY_STORE_ID = "";
    public static String STORE_URL = "";
    public static String SHOPIFY_STOREFRONT_ACCESSTOKEN = "";
    public static String SHOPIFY_STORE_DATA_STOREFRONT_ACCESSTOKEN = "";
    /**
     * Colors are hex strings, black by default and white for the toolbar; the ones that start
     * empty have no default color.
     */
    public static String PRIMARY_COLOR = "#000000";
    public static String PRIMARY_TEXT_COLOR = "#000000";
    public static String ACCENT_COLOR = "#000000";
    public static String BUY_BUTTON_COLOR = "#000000";
    public static String BADGE_COLOR = "";
    public static String OPTIONS_BG_COLOR = "";
    public static String TOOLBAR_COLOR = "#FFFFFF";
    public static String TOOLBAR_CONTENT_COLOR = "#000000";
    public static String SYSTEM_BAR_COLOR = "";
    public static JSONObject ADD_ON_CONFIG;
    public static JSONObject DEFAULT_PAGES_JSON;
    public static JSONObject EMPTY_STATE_SEARCH_RESULTS_PAGE = new JSONObject();
    public static boolean SHOULD_USE_STORE_ADDRESS;
    public static String LIVE_VIDEO_CHANNEL_ID = "";
    public static int MAX_CART_QUANTITY = 10;

    // State of the running app.
    public static Typeface TYPEFACE_BOLD = Typeface.DEFAULT_BOLD;
    public static String collectionId = "";
    public static boolean IS_INITIAL_FILTER = true;
    public static String PUSH_SOURCE = "";
    /** Product id to its handle, for the products in the cart. */
    public static HashMap<String, String> cartProductsHandle = new HashMap<>();

    public static void loadConstants(Context context) {
        // Starts empty. If the file cannot be opened, no key is loaded, so the string fields keep
        // their current values and the boolean fields become false.
        Properties settings = new Properties();
        try (InputStream in = context.getAssets().open("app.properties")) {
            settings.load(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only keys that the file already has can be overridden, because a system property is
        // looked up only for those keys. For example, with app_id=a in the file and
        // -Drobin.app_id=b set, APP_ID becomes b.
        for (String key : settings.stringPropertyNames()) {
            settings.setProperty(key, System.getProperty("robin." + key, settings.getProperty(key)));
        }
        // Each read passes the field's current value as the default, so a key missing from the
        // file keeps whatever the field held before the call.
        APP_ID = settings.getProperty("app_id", APP_ID);
        APP_NAME = settings.getProperty("app_name", APP_NAME);
        // Taken from the running app rather than from the file.
        PACKAGE_NAME = context.getPackageName();
        QUALARO_VERSION = settings.getProperty("version", QUALARO_VERSION);
        BASE_API_URL = settings.getProperty("base_api_url", BASE_API_URL);
        OTP_LOGIN_BASE_API_URL = settings.getProperty("otp_login_base_api_url", OTP_LOGIN_BASE_API_URL);
        CUSTOMER_ACCOUNT_URL = settings.getProperty("customer_account_url", CUSTOMER_ACCOUNT_URL);
        COUNTRY_LOOKUP_URL = settings.getProperty("country_lookup_url", COUNTRY_LOOKUP_URL);
        // parseBoolean gives false for a missing key or for any text except "true" in any case,
        // even if the field was true before the call.
        HAS_PREVIEW_MODE_ENABLED = Boolean.parseBoolean(settings.getProperty("preview_mode_enabled"));
        STORE_PLATFORM = settings.getProperty("store_platform", STORE_PLATFORM);
        DEFAULT_COUNTRY = settings.getProperty("default_country", DEFAULT_COUNTRY);
        ANALYTIC_KEY = settings.getProperty("analytic_key", ANALYTIC_KEY);
        FACEBOOK_SDK_APPID = settings.getProperty("facebook_sdk_appid", FACEBOOK_SDK_APPID);
        // An SDK counts as enabled exactly when its app id is non-empty; there is no separate flag
        // key for it.
        FACEBOOK_SDK_ENABLED = !FACEBOOK_SDK_APPID.isEmpty();
        MOENGAGE_SDK_APPID = settings.getProperty("moengage_sdk_appid", MOENGAGE_SDK_APPID);
        MOENGAGE_SDK_ENABLED = !MOENGAGE_SDK_APPID.isEmpty();
        IS_CLEVERTAP_ENABLED = Boolean.parseBoolean(settings.getProperty("clevertap_enabled"));
        SHOULD_FORCE_UDPATE = Boolean.parseBoolean(settings.getProperty("force_update"));
        MULTIPLE_GEO_LOCATION_ENABLED = Boolean.parseBoolean(settings.getProperty("multiple_geo_location_enabled"));
        SPLASH_LOADING_TIME = settings.getProperty("splash_loading_time", SPLASH_LOADING_TIME);
        DEV_SERVERS_JWT_KET = settings.getProperty("dev_servers_jwt_key", DEV_SERVERS_JWT_KET);
    }

    /** Loads the bold typeface of the given font file from the assets, or keeps the default one. */
    public static void initFonts(String boldFontPath, Context context) {
        // A null or empty path keeps the current typeface, which starts as the system bold.
        if (boldFontPath == null || boldFontPath.isEmpty()) return;
        try {
            // A font that is missing from the assets throws, and the exception is caught, so
            // TYPEFACE_BOLD keeps its previous value.
            TYPEFACE_BOLD = Typeface.createFromAsset(context.getAssets(), boldFontPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The store the store switcher picked last. */
    public static String getlocalMultipleGeoAppId(Context context) {
        // Empty when no store was ever picked. The stored value is turned into text with toString.
        return PreferenceManager.INSTANCE.getOrDefault("MULTIPLE GEO APP ID", EMPTY_STRING).toString();
    }

    public static void setlocalMultipleGeoAppId(Context context, String appId) {
        // Overwrites the previous pick under the same key that the getter above reads.
        PreferenceManager.INSTANCE.put("MULTIPLE GEO APP ID", appId);
    }

    /** The campaign of the push notification that opened the app, if any. */
    public static String getNotificationCampaignId(Context context) {
        // Empty when nothing is stored; nothing in this class writes this key.
        return PreferenceManager.INSTANCE.getOrDefault("NOTIFICATION CAMPAIGN ID", EMPTY_STRING).toString();
    }

    /** Turns the automatic login of a stored customer on or off. */
    public static void setAutoLoginEnabled(Context context, boolean enabled) {
        // Stored under its own key; nothing in this class reads it back.
        PreferenceManager.INSTANCE.put("AUTO LOGIN ENABLED", enabled);
    }

    /** Nothing in this app reads Odin data; kept for the splash's call. */
    public static void updateOdinData() {
    }
}
