/*
 * Application subclass that runs process-wide startup and holds shared services. onCreate sets the
 * static instance pointers first. It then runs one try block that loads constants and starts crash
 * reporting, analytics, messaging and marketing SDKs, an HTTP cache and checkout styling, so the
 * first failing step skips the rest and is reported through logException. The companion object
 * keeps singletons built on demand, such as the storefront GraphClient and a secondary Firebase
 * database, plus Sentry helpers; several of them read instance or applicationInstance and so need
 * onCreate to have run. A process lifecycle observer records when the app is paused and, on the
 * next start, may relaunch the splash screen once the stored refresh interval has passed, with a
 * ten-second guard against repeated launches.
 */
package com.qualaro.robin.kotlin

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.net.http.HttpResponseCache
import android.os.Build
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import auth.InAppPushNotificationResponse
import com.clevertap.android.sdk.ActivityLifecycleCallback
import com.clevertap.android.sdk.CleverTapAPI
import com.clevertap.android.sdk.pushnotification.CTPushNotificationListener
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging
import com.moengage.core.DataCenter
import com.moengage.core.MoEngage
import com.moengage.core.config.NotificationConfig
import com.shopify.buy3.GraphClient
import com.shopify.checkoutsheetkit.ColorScheme
import com.shopify.checkoutsheetkit.ShopifyCheckoutSheetKit
import com.qualaro.engineeringmetrics.EngineeringMetrics
import com.qualaro.engineeringmetrics.EngineeringMetricsHolder
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.User2
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.data.manager.PreferenceManager
import com.qualaro.robin.kotlin.ui.splash.activity.SplashActivityKt
import com.qualaro.robin.kotlin.utility.AppUtils
import com.qualaro.utils.TranslationUtils
import com.webengage.sdk.android.WebEngage
import com.webengage.sdk.android.WebEngageActivityLifeCycleCallbacks
import com.webengage.sdk.android.WebEngageConfig
import database.DbHelper
import helpers.AppHelper
import io.branch.referral.Branch
import io.intercom.android.sdk.Intercom
import io.sentry.Sentry
import io.sentry.SentryLevel
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import lifecycle.AppLifecycleListener
import localization.LocalizationDelegate
import network.RequestInterceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import startup.StartupInitializer
import webengage.AnonymousIdCallback
import webengage.WebEngageTracker

/**
 * Also acts as the CleverTap push listener; onCreate registers it on the default CleverTap
 * instance.
 */
class MyApplicationKt : MultiDexApplication(),
    CTPushNotificationListener {

    var dbHelper: DbHelper? = null
    var facebookLogger: AppEventsLogger? = null

    /**
     * Created lazily by getDefaultTracker; it stays null until onCreate obtains GoogleAnalytics
     * and ANALYTIC_KEY is non-empty.
     */
    private var tracker: Tracker? = null
    /**
     * A second tracker with automatic activity tracking, created by getAutoActivityTracker or
     * replaced through setTrackerWithAutoTracking.
     */
    private var trackerWithAutoTracking: Tracker? = null
    /**
     * Built with this during field initialisation, before attachBaseContext runs. The three
     * overrides below send the base context, the application context and configuration changes
     * through this same delegate.
     */
    private var contextHelper: LocalizationDelegate = LocalizationDelegate(this)

    private val intercomApiKey = "YOUR_INTERCOM_API_KEY"
    private val intercomAppId = "YOUR_INTERCOM_APP_ID"

    override fun attachBaseContext(base: Context) {
        // The delegate can wrap the incoming context; super receives the delegate's result, not
        // the raw base.
        super.attachBaseContext(contextHelper.attachBaseContext(base))
    }

    override fun getApplicationContext(): Context {
        val base = super.getApplicationContext()
        return contextHelper.getApplicationContext(base)
    }

    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        super.onConfigurationChanged(newConfig)
        contextHelper.onConfigurationChanged(this)
    }

    override fun onCreate() {
        // Runs before super.onCreate() and outside the try block, so CleverTap's activity
        // callbacks are registered even if a later startup step throws.
        ActivityLifecycleCallback.register(this)
        super.onCreate()

        // Replaces the default handler for every thread. Any uncaught throwable is printed and the
        // process exits with status 1 through terminateProcess, and no previous handler is called.
        Thread.setDefaultUncaughtExceptionHandler { _, e ->
            terminateProcess(e)
        }

        // Both static pointers are set before anything reads them. getInstance,
        // getApplicationInstance and getSharedPreferences use !! and throw NullPointerException if
        // called before this point.
        instance = this
        applicationInstance = this
        // Goes through the overridden getApplicationContext; a null CleverTap instance just skips
        // listener registration.
        val cleverTapAPI = CleverTapAPI.getDefaultInstance(applicationContext)
        cleverTapAPI?.setCTPushNotificationListener(this)

        // Every step from here to the end of onCreate shares this try. The first exception skips
        // all later steps and goes to logException with isLogToServer true, which reports it only
        // when the Sentry flags allow.
        try {
            AppConstants.loadConstants(this)
            InAppPushNotificationResponse.initialize()
            // Must follow AppConstants.loadConstants, because the version check and tags inside
            // read AppConstants values.
            initSentryIfEnabled(this)

            // A saved address id is cleared only when an order is already current; otherwise the
            // preference is left as it is.
            val userAddressId = PreferenceManager.getOrDefault("USER ADDRESS ID", "").toString()
            if (AppConfig.getCurrentOrder() != null && userAddressId.isNotEmpty())
                PreferenceManager.put("USER ADDRESS ID", "")

            registerActivityLifecycleCallbacks(ActivityCallbacks())

            // Two process observers are registered: this listener and, later, lifecycleObserver;
            // both receive the same events.
            val appLifecycleListener = AppLifecycleListener()
            ProcessLifecycleOwner.get().lifecycle.addObserver(appLifecycleListener)

            // The metrics holder gets the signed-in user's email, or an empty string when there is
            // no current user.
            val email = if (User2.getCurrentUser() != null) User2.getCurrentUser().email else ""
            EngineeringMetricsHolder.initialize(
                this, AppConstants.APP_ID, AppConstants.HAS_PREVIEW_MODE_ENABLED,
                AppConstants.QUALARO_VERSION, "15", email
            )

            // MoEngage is set up only when it is enabled with a non-blank app id. That id doubles
            // as the notification channel id, and the channel is created before the SDK instance
            // is initialised.
            if (AppConstants.MOENGAGE_SDK_ENABLED && !AppConstants.MOENGAGE_SDK_APPID.isBlank()) {
                val appId = AppConstants.MOENGAGE_SDK_APPID
                val channelName = AppConstants.APP_NAME
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                val notificationChannel = NotificationChannel(appId, channelName, importance)
                (getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
                    .createNotificationChannel(notificationChannel)
                val moEngage = MoEngage.Builder(this, AppConstants.MOENGAGE_SDK_APPID)
                    .setDataCenter(DataCenter.DATA_CENTER_4)
                    .configureNotificationMetaData(NotificationConfig(R.mipmap.ic_launcher, R.mipmap.ic_launcher))
                    .build()
                MoEngage.initialiseDefaultInstance(moEngage)
            }

            // The key comes from manifest meta-data; without it, no WebEngage callbacks are
            // registered and no push token is requested.
            val webengageKey = getWebEngageKey()
            if (!webengageKey.isBlank()) {
                val webEngageConfig = WebEngageConfig.Builder()
                    .setWebEngageKey(webengageKey).build()
                registerActivityLifecycleCallbacks(
                    WebEngageActivityLifeCycleCallbacks(
                        this,
                        webEngageConfig
                    )
                )
                WebEngage.registerStateChangeCallback(AnonymousIdCallback())
                // Token retrieval is asynchronous; onPushTokenComplete runs on completion and
                // forwards a non-null token to WebEngageTracker.
                FirebaseMessaging.getInstance().token.addOnCompleteListener { task -> onPushTokenComplete(task) }
            }

            AppUtils.initialize(this, this)
            // Intercom starts only in preview mode, Branch only when AppConfig enables it, and
            // Facebook app events only with a non-empty app id.
            if (AppConstants.HAS_PREVIEW_MODE_ENABLED)
                Intercom.initialize(this, intercomApiKey, intercomAppId)
            if (AppConfig.branchSDKEnabled)
                Branch.getAutoInstance(this)
            if (AppConstants.FACEBOOK_SDK_APPID.isNotEmpty())
                AppEventsLogger.activateApp(this)

            // Stored in the companion. Until this runs, both tracker getters return null, and
            // getFirebaseAnalytics throws because firebaseAnalytics is lateinit.
            googleAnalytics = GoogleAnalytics.getInstance(this)
            firebaseAnalytics = FirebaseAnalytics.getInstance(this)

            StartupInitializer.initialize(this)
            // lifecycleObserver is a property initialised during construction, so it is ready here
            // even though it is declared at the end of the class.
            ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)

            // Has its own try, so a cache failure is only printed and does not skip the checkout
            // configuration. 10L shl 20 is 10 × 1,048,576 = 10,485,760 bytes, stored under
            // cacheDir/http.
            try {
                HttpResponseCache.install(
                    File(applicationContext.cacheDir, "http"),
                    10L shl 20
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }

            ShopifyCheckoutSheetKit.configure { configuration ->
                configuration.colorScheme = ColorScheme.Web()
            }

        } catch (e: Exception) {
            logException(e, true)
            e.printStackTrace()
        }
    }

    /**
     * Reading task.result on a failed task throws. The catch only prints it, so no token is sent
     * and nothing retries.
     */
    private fun onPushTokenComplete(task: Task<String>) {
        try {
            val result = task.result
            if (result != null) {
                WebEngageTracker.setRegistrationToken(result)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads the WebEngage key from manifest meta-data, using the flags overload on API 33 and
     * later and the deprecated int overload before that. Any exception, such as absent meta-data,
     * is printed and AppConstants.EMPTY_STRING is returned.
     */
    private fun getWebEngageKey(): String {
        return try {
            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())
            } else null
            val ai = if (flags != null) {
                packageManager.getApplicationInfo(packageName, flags)
            } else {
                @Suppress("DEPRECATION")
                packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            }
            "${ai.metaData.getString("com.webengage.sdk.android.key")}"
        } catch (e: Exception) {
            e.printStackTrace()
            AppConstants.EMPTY_STRING
        }
    }

    /**
     * Synchronized on the application, so concurrent first calls create only one tracker. It
     * returns null while googleAnalytics is unset or ANALYTIC_KEY is empty, and tries again on the
     * next call.
     */
    @Synchronized
    fun getDefaultTracker(): Tracker? {
        if (tracker == null && googleAnalytics != null) {
            if (AppConstants.ANALYTIC_KEY.isNotEmpty()) {
                tracker = googleAnalytics!!.newTracker(AppConstants.ANALYTIC_KEY)
            }
        }
        return tracker
    }

    /**
     * Creates a tracker separate from getDefaultTracker's, from the same key, and enables
     * automatic activity tracking on it. The same null and retry rules apply.
     */
    @Synchronized
    fun getAutoActivityTracker(): Tracker? {
        if (trackerWithAutoTracking == null && googleAnalytics != null) {
            if (AppConstants.ANALYTIC_KEY.isNotEmpty()) {
                val newTracker = googleAnalytics!!.newTracker(AppConstants.ANALYTIC_KEY)
                trackerWithAutoTracking = newTracker
                newTracker!!.enableAutoActivityTracking(true)
            }
        }
        return trackerWithAutoTracking
    }

    override fun onNotificationClickedPayloadReceived(payload: HashMap<String, Any>?) {}

    companion object {
        /**
         * Set by onCreate or setFirebaseAnalytics; reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var firebaseAnalytics: FirebaseAnalytics
        private var googleAnalytics: GoogleAnalytics? = null
        /**
         * Cached by initFirebaseDatabase, so the secondary FirebaseApp is initialised only once
         * per process.
         */
        private var firebaseDatabase: FirebaseDatabase? = null
        private var instance: MyApplicationKt? = null
        private var applicationInstance: MyApplicationKt? = null
        /**
         * The cached storefront client. createGraphClient returns it unless asked to reset, and
         * resetGraphClient clears it.
         */
        private var graphClient: GraphClient? = null
        /**
         * Set only after a successful Sentry init, so skipped or failed attempts can be retried by
         * later calls.
         */
        private var sentryInitialized = false
        /**
         * Epoch milliseconds of the last splash launch; the starting value 0 lets the first
         * openSplash through.
         */
        private var lastSplashTime: Long = 0

        fun getFirebaseAnalytics(): FirebaseAnalytics {
            return firebaseAnalytics
        }

        fun setFirebaseAnalytics(analytics: FirebaseAnalytics) {
            firebaseAnalytics = analytics
        }

        fun getSharedPreferences(): SharedPreferences {
            // A private preferences file shared across the app; it needs applicationInstance and
            // so throws before onCreate.
            return applicationInstance!!.getSharedPreferences("ROBIN_QUALARO", Context.MODE_PRIVATE)
        }

        fun getInstance(): MyApplicationKt {
            return instance!!
        }

        fun getGraphClient(): GraphClient? {
            return graphClient
        }

        fun setGraphClient(client: GraphClient?) {
            graphClient = client
        }

        @JvmStatic
        fun resetGraphClient() {
            // Acts only when the client is built with a locale. Clearing the cache makes
            // createGraphClient build a new client with TranslationUtils' current locale;
            // otherwise the existing client is kept.
            if (AppConfig.initMobileBuySDKWithLocale) {
                setGraphClient(null)
                createGraphClient()
            }
        }

        fun minutesSince(timeMillis: Long): Long {
            // abs keeps the result non-negative when timeMillis lies in the future. toMinutes
            // truncates, so a difference of 150,000 ms gives 2.
            val diff = abs(System.currentTimeMillis() - timeMillis)
            return TimeUnit.MILLISECONDS.toMinutes(diff)
        }

        private fun getShopifyDomain(): String? {
            // When the swap flag is on and a store URL is set, the host parsed from that URL
            // replaces SHOPIFY_DOMAIN.
            if (AppConfig.swapMyShopifyDomain && AppConstants.STORE_URL.isNotEmpty())
                return Uri.parse(AppConstants.STORE_URL).host
            return AppConstants.SHOPIFY_DOMAIN
        }

        /**
         * Returns the cached client unless isResetClient is true. A new client gets one-minute
         * connect, write, read and call timeouts, body logging at Level.NONE, and
         * RequestInterceptor. The token falls back to the storefront token constant, a locale is
         * passed only when initMobileBuySDKWithLocale is set, and the result replaces the cache
         * before being returned.
         */
        fun createGraphClient(token: String? = null, isResetClient: Boolean = false): GraphClient {
            if (getGraphClient() != null && !isResetClient) {
                return getGraphClient() as GraphClient
            }
            val okHttpClient = OkHttpClient.Builder()
                .addInterceptor(
                    HttpLoggingInterceptor().setLevel(
                        HttpLoggingInterceptor.Level.NONE
                    )
                )
                .addInterceptor(RequestInterceptor(true))
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .callTimeout(1, TimeUnit.MINUTES)
                .build()
            var client: GraphClient? = null
            val shopifyDomain = getShopifyDomain()
            if (shopifyDomain != null) {
                // Reads the static applicationInstance; this local name shadows the companion's
                // instance field.
                val instance = applicationInstance
                if (instance != null) {
                    val locale = TranslationUtils.getLocale()
                    client = GraphClient.Companion.build(
                        instance.getApplicationContext(),
                        shopifyDomain,
                        token ?: AppConstants.SHOPIFY_STOREFRONT_ACCESSTOKEN,
                        { httpClient = okHttpClient },
                        if (AppConfig.initMobileBuySDKWithLocale) locale else null
                    )
                }
            }
            setGraphClient(client)

            return getGraphClient()!!
        }

        /**
         * Reads the API key, database URL and app id from manifest meta-data on every call, but
         * builds the database only once. The app is registered under the name "secondary", apart
         * from the default FirebaseApp, and the null check keeps initializeApp from running twice
         * with that name, which Firebase rejects.
         */
        fun initFirebaseDatabase(): FirebaseDatabase {
            lateinit var firebaseKey: String
            lateinit var firebaseDbPath: String
            lateinit var firebaseAppId: String

            // Fetch ApplicationInfo compatible across API levels
            val ai = run {
                val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())
                } else null
                if (flags != null) {
                    applicationInstance?.packageManager?.getApplicationInfo(
                        applicationInstance?.packageName ?: "",
                        flags
                    )
                } else {
                    @Suppress("DEPRECATION")
                    applicationInstance?.packageManager?.getApplicationInfo(
                        applicationInstance?.packageName
                            ?: "", PackageManager.GET_META_DATA
                    )
                }
            }
            // Absent meta-data entries become empty strings through the getString defaults.
            val bundle = ai?.metaData
            if (bundle != null) {
                firebaseKey = bundle.getString("FIREBASE_API_KEY", "")
                firebaseDbPath = bundle.getString("FIREBASE_DB_PATH", "")
                firebaseAppId = bundle.getString("FIREBASE_APP_ID", "")
            }
            if (firebaseDatabase == null) {
                val firebaseOptions = FirebaseOptions.Builder()
                    .setApplicationId(firebaseAppId)
                    .setApiKey(firebaseKey)
                    .setDatabaseUrl(firebaseDbPath)
                    .build()
                // Uses instance!!, so this needs onCreate to have run.
                FirebaseApp.initializeApp(instance!!, firebaseOptions, "secondary")
                val secondaryFirebaseApp = FirebaseApp.getInstance("secondary")
                firebaseDatabase = FirebaseDatabase.getInstance(secondaryFirebaseApp)
                // Disk persistence is switched off right after creation, because Firebase accepts
                // this setting only before the database is first used.
                firebaseDatabase?.setPersistenceEnabled(false)
            }
            return firebaseDatabase!!
        }

        /**
         * Reports to Sentry only when isLogToServer is true and either AppConfig.androidSentry or
         * preview mode is on. The app id, name and version tags, plus the user id when someone is
         * signed in, are set on the scope before capture, so they also stay on later events.
         */
        fun logException(e: Exception, isLogToServer: Boolean) {
            if (isLogToServer && (AppConfig.androidSentry || AppConstants.HAS_PREVIEW_MODE_ENABLED)) {
                Sentry.setTag("APP_ID", AppConstants.APP_ID)
                Sentry.setTag("APP_NAME", AppConstants.APP_NAME)
                Sentry.setTag("QUALARO_VERSION", AppConstants.QUALARO_VERSION)
                if (User2.getCurrentUser() != null)
                    Sentry.setTag("USER_ID", User2.getCurrentUser().id)
                Sentry.captureException(e)
            }

        }

        @JvmStatic
        fun logThrowable(e: Throwable, isLogToServer: Boolean) {
            if (isLogToServer && (AppConfig.androidSentry || AppConstants.HAS_PREVIEW_MODE_ENABLED)) {
                Sentry.setTag("APP_ID", AppConstants.APP_ID)
                Sentry.setTag("APP_NAME", AppConstants.APP_NAME)
                Sentry.setTag("QUALARO_VERSION", AppConstants.QUALARO_VERSION)
                if (User2.getCurrentUser() != null)
                    Sentry.setTag("USER_ID", User2.getCurrentUser().id)
                Sentry.captureException(e)
            }

        }

        /**
         * Behaves like logException, but Java can call it statically.
         */
        @JvmStatic
        fun captureException(e: Exception, isLogToServer: Boolean) {
            if (isLogToServer && (AppConfig.androidSentry || AppConstants.HAS_PREVIEW_MODE_ENABLED)) {
                Sentry.setTag("APP_ID", AppConstants.APP_ID)
                Sentry.setTag("APP_NAME", AppConstants.APP_NAME)
                Sentry.setTag("QUALARO_VERSION", AppConstants.QUALARO_VERSION)
                if (User2.getCurrentUser() != null)
                    Sentry.setTag("USER_ID", User2.getCurrentUser().id)
                Sentry.captureException(e)
            }
        }

        /**
         * Uses the same gate but sends the message at INFO level, without a USER_ID tag.
         */
        @JvmStatic
        fun logMessage(message: String, isLogToServer: Boolean) {
            if (isLogToServer && (AppConfig.androidSentry || AppConstants.HAS_PREVIEW_MODE_ENABLED)) {
                Sentry.setTag("APP_ID", AppConstants.APP_ID)
                Sentry.setTag("APP_NAME", AppConstants.APP_NAME)
                Sentry.setTag("QUALARO_VERSION", AppConstants.QUALARO_VERSION)
                Sentry.captureMessage(message, SentryLevel.INFO)
            }
        }

        /**
         * True only when the active network reports NET_CAPABILITY_VALIDATED. A missing
         * connectivity service, absent capabilities or any exception gives false.
         */
        fun isNetworkAvailable(): Boolean {
            val cm = instance?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            var caps: NetworkCapabilities? = null
            var isAvailable = false
            try {
                if (cm != null) {
                    caps = cm.getNetworkCapabilities(cm.activeNetwork)
                }
                if (caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    isAvailable = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return isAvailable
        }

        /**
         * Starts the splash at most once per ten seconds. With lastSplashTime at 100,000, a call
         * at 105,000 returns (5,000 < 10,000), while one at 110,000 launches and stores 110,000.
         * The time is stored before startActivity, so a failed start still blocks retries for ten
         * seconds.
         */
        fun openSplash() {
            try {
                val now = System.currentTimeMillis()
                if ((now - lastSplashTime) < 10_000) return
                lastSplashTime = now
                val openSplash = Intent(instance, SplashActivityKt::class.java)
                // Required because the activity is started from the application context rather
                // than from an activity.
                openSplash.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                instance?.startActivity(openSplash)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @JvmStatic
        fun skipNextSplash() {
            // A one-shot flag; refreshIfNeeded reads and clears it on the next foreground start.
            PreferenceManager.put("SKIP_NEXT_APP_REFRESH_SPLASH", true)
        }

        @JvmStatic
        fun initSentryIfEnabled(context: Context) {
            try {
                if (sentryInitialized) return
                val enabled = PreferenceManager.getOrDefault("sentry_sdk_enabled", false) as Boolean
                val minVersion = PreferenceManager.getOrDefault("sentry_min_version", "0") as String
                val dsn = PreferenceManager.getOrDefault("sentry_dsn", AppConstants.EMPTY_STRING).toString()
                if (dsn.isBlank()) return
                val shouldInit =
                    getApplicationInstance()?.isVersionAtLeast(enabled, AppConstants.QUALARO_VERSION, minVersion)
                        ?: false
                if (!shouldInit) return
                SentryAndroid.init(context) { options: SentryAndroidOptions -> configureSentry(dsn, options) }
                Sentry.setTag("APP_ID", AppConstants.APP_ID)
                Sentry.setTag("APP_NAME", AppConstants.APP_NAME)
                Sentry.setTag("QUALARO_VERSION", AppConstants.QUALARO_VERSION)
                if (User2.getCurrentUser() != null)
                    Sentry.setTag("USER_ID", User2.getCurrentUser().id)
                sentryInitialized = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun configureSentry(savedDsn: String, options: SentryAndroidOptions) {
            // Debug switch
            options.setDebug(true)
            // Diagnostic level
            options.setDiagnosticLevel(SentryLevel.DEBUG)
            // enable automatic session tracking
            options.setEnableAutoSessionTracking(true)
            // DSN from the saved preferences
            options.setDsn(savedDsn)
        }

        /**
         * Throws NullPointerException until onCreate sets applicationInstance.
         */
        fun getApplicationInstance(): MyApplicationKt {
            return applicationInstance!!
        }

        /**
         * Goes through the overridden getApplicationContext, so it returns the localization
         * delegate's context.
         */
        fun getAppContext(): Context = getInstance().applicationContext

        /**
         * Replaces the tracker getAutoActivityTracker would otherwise create; before onCreate sets
         * instance it does nothing.
         */
        fun setTrackerWithAutoTracking(tracker: Tracker?) {
            instance?.trackerWithAutoTracking = tracker
        }

        /** A new session starts after a logout or a store switch. */
        fun setSessionData(sessionId: String?) {
            AppConfig.sessionId = sessionId ?: ""
        }
    }

    /**
     * Returns false whenever Sentry is disabled. Each version is split on dots, non-numeric parts
     * count as 0 and missing parts are padded with 0, then the first differing part decides.
     * Comparing "2.10" with "2.9.5" compares [2,10,0] with [2,9,5], and since 10 > 9 it returns
     * true. Equal versions fall through to true.
     */
    private fun isVersionAtLeast(sentryEnabled: Boolean, currentVersion: String, minVersion: String): Boolean {
        if (!sentryEnabled) return false
        val current = currentVersion.split(".").map { it.toIntOrNull() ?: 0 }
        val min = minVersion.split(".").map { it.toIntOrNull() ?: 0 }
        // Pad both versions to three parts, then compare part by part
        val paddedCurrent = current + List(3 - current.size) { 0 }
        val paddedMin = min + List(3 - min.size) { 0 }
        for (i in 0 until 3) {
            if (paddedCurrent[i] > paddedMin[i]) return true
            if (paddedCurrent[i] < paddedMin[i]) return false
        }
        return true
    }

    /**
     * Runs on every ON_START of the process.
     */
    private fun refreshIfNeeded() {
        // If a refresh was requested to be skipped for the next resume, skip it once
        if (PreferenceManager.getOrDefault("SKIP_NEXT_APP_REFRESH_SPLASH", false).toString().toBoolean()) {
            PreferenceManager.put("SKIP_NEXT_APP_REFRESH_SPLASH", false)
            return
        }
        // 0 means no pause time was recorded, and then minutesSinceInactive is 0. Values are read
        // through toString, so a number stored as Int or Long both parse.
        val appMinimizedTime = PreferenceManager.getOrDefault("APP_MINIMIZED_TIME", 0).toString().toLong()
        val minutesSinceInactive =
            if (appMinimizedTime > 0) minutesSince(appMinimizedTime) else 0L
        // The interval defaults to 120 minutes when none is stored.
        val refreshAfterMinutes =
            PreferenceManager.getOrDefault("APP_REFRESH_TIME", 120).toString().toLong()

        // With the default 120, a pause 130 minutes ago gives true, while one 60 minutes ago gives
        // false unless the add-on config is missing.
        val shouldRefresh = shouldRefresh(minutesSinceInactive, refreshAfterMinutes, appMinimizedTime)
        if (!shouldRefresh) return

        // Even when a refresh is due, AppHelper can suppress it based on the same two numbers.
        if (AppHelper.isRefreshSuppressed(minutesSinceInactive, refreshAfterMinutes)) return

        openSplash()
    }

    /**
     * With no recorded pause time the caller passes 0 minutes, so the result is true only when the
     * threshold is 0 or less. Otherwise a missing add-on config, either the constant or the stored
     * JSON, forces a refresh regardless of elapsed time; with both present, the elapsed minutes
     * must reach the threshold.
     */
    private fun shouldRefresh(backgroundMinutes: Long, refreshThresholdMinutes: Long, lastMinimizedTimeMs: Long): Boolean {
        return when {
            lastMinimizedTimeMs <= 0L -> backgroundMinutes >= refreshThresholdMinutes
            AppConstants.ADD_ON_CONFIG == null || AppConfig.addonConfigJson == null -> true
            else -> backgroundMinutes >= refreshThresholdMinutes
        }
    }

    /**
     * Called from the default uncaught exception handler; exitProcess(1) ends the process at once,
     * so nothing after it runs.
     */
    private fun terminateProcess(e: Throwable) {
        e.printStackTrace()
        kotlin.system.exitProcess(1)
    }

    private val logTag: String = "MyApplication"

    /**
     * Registered on ProcessLifecycleOwner, so events describe the whole app rather than one
     * activity: ON_START when the app comes to the foreground, and ON_PAUSE then ON_STOP when it
     * leaves.
     */
    private val lifecycleObserver = LifecycleEventObserver { _, event ->

        if (event == Lifecycle.Event.ON_START) {
            // When the app comes back to the foreground, refresh if it stayed in the
            // background long enough or if the add-on config is missing.
            EngineeringMetrics.setActive(true)
            refreshIfNeeded()
        }
        if (event == Lifecycle.Event.ON_PAUSE) {
            //when app goes into background save the time for APP_REFRESH_TIME check
            val appMinimizedTime = System.currentTimeMillis()
            // Overwritten on every pause, so refreshIfNeeded always measures from the latest one.
            PreferenceManager.put("APP_MINIMIZED_TIME", appMinimizedTime)
        }
        if (event == Lifecycle.Event.ON_STOP) {
            // Metrics are marked inactive only on stop, after ON_PAUSE has already saved the pause
            // time.
            EngineeringMetrics.setActive(false)
        }
    }

}
