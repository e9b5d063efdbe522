/*
 * Runs the app's launch screen. It reads how the app was opened (plain launch, push notification,
 * deep link, deferred app link or install referrer), loads the store configuration, and then sends
 * the user to onboarding, pre-landing, home, a deep link target or a notification target. Two
 * gates must both be open before routeToNextScreen leaves the screen: canLaunchApp, opened when
 * the splash delay or GIF finishes, and downloadComplete, opened in openHomeOrGeoScreen once store
 * data is accepted. In preview mode the flow hands off to a preview or client profile screen
 * instead. When the web view store switcher is on, an HTML page lets the user pick a region, and
 * store data is then fetched again under the resulting app id.
 */
package com.qualaro.robin.kotlin.ui.splash.activity

import ac.NewCustomerAccountViewModelFactory
import ac.RefreshTokenViewModelFactory
import ac.SplashViewModelFactory
import ac.StoreDataViewModelFactory
import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.pm.PackageInfoCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import app.payload.LoginRequestBody
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.clevertap.android.sdk.CleverTapAPI
import com.facebook.applinks.AppLinkData
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.squareup.picasso.Callback
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.DynamicObject
import com.qualaro.model.User2
import com.qualaro.robin.activity.HomeActivity
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.manager.PreferenceManager
import com.qualaro.robin.kotlin.ui.multiplegeo.activity.GeoLocationActivity
import com.qualaro.robin.kotlin.ui.onboardingpage.activity.OnBoardingActivity
import com.qualaro.robin.kotlin.ui.prelandingpage.activity.PreLandingActivity
import com.qualaro.robin.kotlin.utility.AppUpdateHelper
import com.qualaro.robin.kotlin.utility.AppUtils
import com.qualaro.robin.kotlin.utility.DatadogLogs
import com.qualaro.robin.kotlin.utility.NavigationType
import com.qualaro.robin.kotlin.utility.SplashConstants
import com.qualaro.utils.ColorUtils
import com.qualaro.utils.CartAnalytics
import com.qualaro.utils.DeepLinkHelper
import com.qualaro.utils.GrowthlyticsHelper
import com.qualaro.utils.ImageLoader
import com.qualaro.utils.SessionUtils
import com.qualaro.utils.TranslationUtils
import com.qualaro.widget.gridview.GridConfig
import eg.ForceUpdateDismissListener
import auth.SessionManager
import app.text.GlobalTranslationKeys
import app.text.SplashTranslationKeys
import ig.ActivityNavigator
import io.branch.referral.Branch
import java.net.URI
import java.net.URISyntaxException
import java.sql.Timestamp
import java.util.Date
import api.ListParser
import app.viewmodel.NewCustomerAccountViewModel
import app.viewmodel.RefreshTokenViewModel
import app.viewmodel.SplashViewModel
import app.viewmodel.StoreDataViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.CheckoutSource
import analytics.EventAction
import logging.LogLevel
import metrics.TimingMetric as PerformanceMetric
import tracking.TrackerType
import oa.AgeVerification
import oa.StartupTasks
import og.PopupDialog
import org.json.JSONObject
import pa.RouteLockChecker
import pd.LocationHelper
import rd.DeviceRegistry
import sd.PushEvent
import sd.PushEventTracker
import com.qualaro.robin.R
import xa.ActivitySplashBinding
import com.qualaro.engineeringmetrics.EngineeringMetrics
import com.qualaro.engineeringmetrics.MetricsCollector
import flags.FlagStore
import database.DbHelper
import cart.CartChecks
import java.io.IOException

/**
 * Registers itself as a lifecycle observer in onCreate. The launch fields below are written from
 * view model, SDK and web bridge callbacks that can finish in any order, so several paths read the
 * same flags.
 */
class SplashActivityKt : AppCompatActivity(), LifecycleObserver {

    lateinit var binding: ActivitySplashBinding
    /**
     * The intent's data URI, if any. When it is set it takes priority over push extras, and
     * handleAppLinkData ignores any deferred app link.
     */
    private var launchUri: Uri? = null
    /**
     * String form of a NavigationType sent with the store data request. routeAfterPreview
     * recomputes it from fromFcm, fromNotification and deepLinkUri.
     */
    private var launchType = NavigationType.DIRECT.toString()
    /**
     * Target passed to DeepLinkHelper. It is set from the launch URI, a deferred app link or
     * Branch referring params, and cleared after it is opened so that a later route does not open
     * it a second time.
     */
    private var deepLinkUri: URI? = null
    private var appLinkUri: URI? = null
    /**
     * True when the activity was opened with a push name extra and no data URI.
     */
    private var fromNotification = false
    private var notificationUrl: String? = null
    private var pushName: String? = null
    private var pushType: String? = null
    private var pushValue: String? = null
    /**
     * Set only when the sortParam extra exists, and passed on as the notification's sortparam.
     */
    private var sortParam: String? = null
    /**
     * True when the extras carry provider FCM. Like fromNotification, it makes launchType PUSH.
     */
    private var fromFcm = false
    /**
     * Open graph title taken from Branch params and passed along with the deep link.
     */
    private var ogTitle = ""
    private lateinit var referrerClient: InstallReferrerClient
    /**
     * Key in this activity's private preferences that marks the install referrer as already read.
     */
    private val installReferrerKey = "checkedInstallReferrer"
    /**
     * Set in openHomeOrGeoScreen, meaning store data was loaded and passed every check. Routes
     * from the timer, app links and Branch wait for it.
     */
    private var downloadComplete = false
    /**
     * Set when the splash delay has elapsed, or at once when there is no loading time.
     * routeToNextScreen returns early while it is false.
     */
    private var canLaunchApp = false
    /**
     * Set by the first call of routeToNextScreen that gets past the canLaunchApp gate. This stops
     * the timer and the customer callbacks from routing a second time.
     */
    private var hasAppLaunched = false
    private var recentlyViewedHelper: DbHelper? = null
    /**
     * The source extra. The value "home" means a reopen from home: the first store data fetch is
     * skipped and the switcher page is not shown from processSplashConfig.
     */
    private var source = ""
    /**
     * Location JSON from LocationHelper, handed to the web bridge and the web view client when a
     * page is loaded.
     */
    private var splashJson: JSONObject = JSONObject()
    /**
     * Switcher HTML used on a reopen from home; onCreate shows how it is chosen.
     */
    private var htmlValue: String = ""
    /**
     * Starts true and is refreshed from isMultiGeoExpired. True means the saved region pick is
     * past its next valid time and must be made again.
     */
    private var multiGeoTimeExpired = true

    /**
     * Created on first use, so no view model exists until some path needs it. Each one is scoped
     * to this activity through ViewModelProvider.
     */
    private val refreshTokenViewModel: RefreshTokenViewModel by lazy {
        ViewModelProvider(this, RefreshTokenViewModelFactory(this))[RefreshTokenViewModel::class.java]
    }
    private val storeDataViewModel: StoreDataViewModel by lazy {
        ViewModelProvider(this, StoreDataViewModelFactory())[StoreDataViewModel::class.java]
    }
    private val customerViewModel: NewCustomerAccountViewModel by lazy {
        ViewModelProvider(this, NewCustomerAccountViewModelFactory(this))[NewCustomerAccountViewModel::class.java]
    }

    companion object {
        /**
         * URI string of the latest launch that carried data. It lives in the companion, so it
         * outlives this activity instance.
         */
        var launchUrl = ""

        // The steps that the token refresh callbacks continue with.
        internal fun callCustomerAccountFlow(activity: SplashActivityKt) = activity.startCustomerAccountFlow()
        internal fun callShopifyTokenFlow(activity: SplashActivityKt) = activity.startShopifyTokenFlow()
        internal fun callRouteToNextScreen(activity: SplashActivityKt) = activity.routeToNextScreen()

        // What the web view's handlers read and store on the activity. The multi-geo pick is
        // valid until its next valid time has passed (isMultiGeoExpired).
        internal fun setSplashJson(activity: SplashActivityKt, json: JSONObject) { activity.splashJson = json }
        internal fun getWebViewFor(activity: SplashActivityKt) = activity.webView
        internal fun isMultiGeoValidFor(activity: SplashActivityKt) = !activity.multiGeoTimeExpired
    }

    /**
     * The web bridge also uses this, through the enclosing class, to turn a domain into an app id.
     */
    private val splashViewModel: SplashViewModel by lazy {
        ViewModelProvider(this, SplashViewModelFactory(this))[SplashViewModel::class.java]
    }
    /**
     * Created once by getOrCreateWebView and kept for pause, resume and the bridge's
     * evaluateJavascript calls. It is null until a switcher page is loaded.
     */
    private var webView: WebView? = null
    /**
     * Guards processSplashConfig so the switcher page is loaded at most once per activity.
     */
    private var webViewLoaded = false
    /**
     * When true, routeAfterPreview lets the stored multi-geo app id replace APP_ID, and
     * processSplashConfig treats the region as known.
     */
    private var geoSwitcherRequested = false

    /**
     * Declared as a field so it is registered before the activity starts;
     * registerForActivityResult cannot be called later. onCreate and the web bridge launch it. On
     * grant, the location JSON goes into splashJson. On denial only a toast is shown and the flow
     * continues without a location.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) {
            LocationHelper().requestLocation(this@SplashActivityKt) { json ->
                splashJson = json
            }
        } else {
            Toast.makeText(this, "Location permission denied", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Builds the session log entry for a push click. pushPayload holds the campaign id as
     * notification_id, the device id and the click time in epoch millis, and is wrapped with the
     * event name.
     */
    private fun sendPushClickEvent(eventValue: String, deviceId: String) {
        val currentTimestamp = Timestamp(System.currentTimeMillis())
        val pushPayload = JSONObject().apply {
            put("notification_id", eventValue)
            put("device_id", deviceId)
            put("timeStamp", currentTimestamp.time)
        }
        val eventLogs = JSONObject().apply {
            put("pushPayload", pushPayload)
            put("eventName", "PUSH_NOTIFICATION_CLICKED")
        }
        DatadogLogs.logSession(applicationContext, eventLogs)
    }

    /**
     * Acts only when in-house push is enabled in preferences. With a stored FCM device id, the
     * click goes to the session log and, on an IO coroutine, to PushEventTracker. With an empty id
     * it goes to the session log and CartAnalytics. Any failure is printed and swallowed, so a bad
     * preference never stops the launch.
     */
    private fun sendNotificationClick(eventValue: String) {
        try {
            // getOrDefault returns an untyped value, which is why toString is called on it below.
            val deviceId = PreferenceManager.getOrDefault("FCM DEVICE ID", "")
            val inHouseEnabled = PreferenceManager.getOrDefault("IN HOUSE ENABLED", false) as Boolean
            if (inHouseEnabled) {
                AppConstants.PUSH_SOURCE = "pushNotification"
                if (deviceId.toString().isNotEmpty()) {
                    val pushEvent = PushEvent("PUSH_NOTIFICATION_CLICKED", eventValue, AppConstants.APP_ID, deviceId.toString())
                    sendPushClickEvent(eventValue, deviceId.toString())
                    // Fire and forget on a new IO scope that is not tied to this activity, so
                    // tracking continues after finish.
                    CoroutineScope(Dispatchers.IO).launch {
                        PushEventTracker.track(pushEvent)
                    }
                } else {
                    sendPushClickEvent(eventValue, deviceId.toString())
                    CartAnalytics.trackNotificationClick(eventValue)
                }
            }
        } catch (error: Exception) {
            error.printStackTrace()
        }
    }

    /**
     * Reads everything the intent carries before any routing: market country, push extras, the
     * launch URI and deep link, location for the store switcher, and the deferred app link
     * request. Routing starts in routeAfterPreview near the end.
     */
    @RequiresApi(26)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Paired with the stop in onDestroy, so the metric covers the whole life of the splash
        // screen.
        EngineeringMetrics.logger.start(CheckoutSource.SPLASH, PerformanceMetric.LOADING_TIME.value)
        // A country code saved by the region switcher wins. Only without one is the country
        // fetched, with results going to MarketCountryHandler and errors to
        // LocationResetErrorHandler.
        val localCountryCode = PreferenceManager.getOrDefault("GEO LOCATION SWITCHED COUNTRY CODE", AppConstants.EMPTY_STRING).toString()
        if (localCountryCode.isNotEmpty()) AppConfig.marketCountry = localCountryCode else {
            splashViewModel.fetchCountry(MarketCountryHandler, LocationResetErrorHandler)
        }
        var switchCountrySource = ""
        source = intent.getStringExtra("source").orEmpty()
        // With no htmlValue extra this is empty. With any non-empty extra, the HTML is taken from
        // the splash web view config, not from the extra.
        htmlValue = if (intent.getStringExtra("htmlValue").isNullOrEmpty()) "" else AppConfig.splashWebViewJson.optString("html", "")
        try {
            // Logs the market country next to the switcher's pick and source. At this point
            // marketCountry holds either the saved code or whatever it held before fetchCountry
            // answers.
            if (AppConfig.shopifyMarketsEnabled) {
                switchCountrySource =
                    PreferenceManager.getOrDefault("GEO LOCATION SWITCHED SOURCE", AppConstants.EMPTY_STRING).toString()
                val queryParams = JSONObject().apply {
                    put("marketCountryCode", AppConfig.marketCountry)
                    put("selectedCountryFromMultiGeo", localCountryCode)
                    put("source", switchCountrySource)
                }
                DatadogLogs.logEvent(CheckoutSource.SPLASH.value, "marketCountry", queryParams, LogLevel.INFO, TrackerType.PERFORMANCE_METRICS)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        lifecycle.addObserver(this)
        bindStoreViews()
        AppUtils.helpers.saveEpochTimeIfMissing(this)
        recentlyViewedHelper = DbHelper(this)
        // Captured before the deferred app link request, because handleAppLinkData ignores
        // deferred links when the intent already carries a URI.
        launchUri = intent.data

        // With the switcher on, location is requested at once if permission is granted. Otherwise
        // the permission dialog is shown, and the launcher callback fetches the location on grant.
        if (AppConfig.webViewStoreSwitcherEnabled && AppUtils.helpers.hasLocationPermission(this)) {
            LocationHelper().requestLocation(this@SplashActivityKt) { json ->
                splashJson = json
            }
        } else if (AppConfig.webViewStoreSwitcherEnabled) {
            permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        }

        // The deferred link callback can arrive on another thread, so handleAppLinkData posts its
        // route to the UI thread.
        if (AppConstants.FACEBOOK_SDK_ENABLED) AppLinkData.fetchDeferredAppLinkData(this) { appLinkData -> handleAppLinkData(appLinkData) }
        if (intent.hasExtra("url")) {
            notificationUrl = intent.getStringExtra("url")
        }
        try {
            pushName = intent.getStringExtra("name")
            pushType = intent.getStringExtra("type")
            pushValue = intent.getStringExtra("value")
            if (intent.hasExtra("sortParam")) {
                sortParam = intent.getStringExtra("sortParam")
            }
            // ttl is an epoch millis string, and an expired push falls back to Home. For example,
            // ttl "1000" is long past, so type becomes none, and routeToNextScreen then opens home
            // instead of the notification. A non-numeric ttl throws NumberFormatException, which
            // is caught below and leaves the push fields as they were.
            val ttl = intent.getStringExtra("ttl")
            val currentTimestamp = Date().time
            if (ttl != null && ttl.toLong() < currentTimestamp) {
                pushName = "Home"
                pushType = "none"
                pushValue = "none"
            }
        } catch (error: Exception) {
            error.printStackTrace()
        }
        // A data URI marks the launch as a deep link candidate. A URI that java.net.URI cannot
        // parse is logged and leaves deepLinkUri null.
        if (launchUri != null) {
            launchUrl = launchUri.toString()
            deepLinkUri = null
            try {
                deepLinkUri = URI(launchUrl)
            } catch (error: URISyntaxException) {
                MyApplicationKt.logException(error, true)
                error.printStackTrace()
            }
        } else if (pushName != null) {
            deepLinkUri = null
            try {
                fromNotification = true
                val campaignId = intent.getStringExtra("campaignId")
                campaignId?.let { sendNotificationClick(it) }
            } catch (error: Exception) {
                MyApplicationKt.logException(error, true)
                error.printStackTrace()
            }
        }
        // Runs on its own IO scope without waiting; nothing below waits for it.
        CoroutineScope(Dispatchers.IO).launch {
            AppConstants.updateOdinData()
        }
        SessionManager.refreshSession(false)
        routeAfterPreview()
        // Analytics are initialised only outside preview mode, after routing has started.
        if (!AppConstants.HAS_PREVIEW_MODE_ENABLED) ColorUtils.initAnalytics(this)
    }

    /**
     * Chooses between preview mode and the normal launch. The preview extra defaults to true, so
     * preview mode takes the delayed initAppAndLaunch path unless source is home or the intent
     * passes false. The normal path sets the launch gate and the launch type, then starts the
     * store data fetch or the switcher page.
     */
    private fun routeAfterPreview() {
        val isExitFromPreview = intent.getBooleanExtra("preview", true)
        if ((source != "home") && AppConstants.HAS_PREVIEW_MODE_ENABLED && isExitFromPreview) {
            Handler(Looper.getMainLooper()).postDelayed({
                initAppAndLaunch()
            }, SplashConstants.Timing.launchDelayMillis)
        } else {
            try {
                val extras = intent.extras
                if (extras != null) {
                    // Only provider FCM changes anything; any other provider leaves fromFcm false.
                    val provider = extras.getString("provider")
                    if (provider != null) {
                        when (provider) {
                            "FCM" -> fromFcm = true
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                fromFcm = false
            }

            // For a GIF splash, the delay starts only after splashDone emits, so the animation
            // plays in full first. Otherwise a positive SPLASH_LOADING_TIME starts the delay now,
            // and zero or less opens the launch gate at once.
            if (splashViewModel.isGifSplash) {
                val splashEvent = splashViewModel.splashDone
                splashEvent.observe(this) {
                    scheduleDelayedLaunch()
                }
            } else {
                // SPLASH_LOADING_TIME is only tested for being positive. The wait itself always
                // uses SplashConstants.Timing.launchDelayMillis.
                if (AppConstants.SPLASH_LOADING_TIME.toInt() > 0) {
                    scheduleDelayedLaunch()
                } else canLaunchApp = true
            }

            // When a switch was requested, a non-empty stored multi-geo app id replaces APP_ID
            // before the store data fetch below.
            if (geoSwitcherRequested) {
                val appID = AppConstants.getlocalMultipleGeoAppId(this)
                if (appID.isNullOrEmpty().not()) {
                    AppConstants.APP_ID = AppConstants.getlocalMultipleGeoAppId(this)
                }
            }
            // Order matters here: a push launch stays PUSH even when a deep link URI was also
            // parsed.
            launchType = when {
                fromFcm -> NavigationType.PUSH.toString()
                fromNotification -> NavigationType.PUSH.toString()
                deepLinkUri != null -> NavigationType.DEEPLINK.toString()
                else -> NavigationType.DIRECT.toString()
            }
            multiGeoTimeExpired = isMultiGeoExpired()
            // A normal launch fetches store data. A reopen from home with HTML shows only the
            // switcher page and hides the splash layout. Any other combination, such as home with
            // no HTML, starts neither.
            if (source != "home" && htmlValue.isEmpty()) {
                fetchStoreData()
            } else if (source == "home" && htmlValue.isNotEmpty()) {
                binding.parentLayout.isInvisible = true
                binding.wvMultiGeoContainer.isVisible = true
                loadSplashHtml(htmlValue)
            }
            // Gives the application a new shared DbHelper opened here. An IOException from open is
            // logged and the flow continues.
            try {
                MyApplicationKt.getInstance().dbHelper = DbHelper(this)
                val myDbHelper = MyApplicationKt.getInstance().dbHelper
                myDbHelper!!.open()
            } catch (error: IOException) {
                MyApplicationKt.logException(error, true)
                error.printStackTrace()
            }
            try {
                // Grid cells and images are sized to half the screen width; for example, 1080 px
                // gives 540 px.
                val screenWidth = resources.displayMetrics.widthPixels.toFloat()
                GridConfig.itemWidth = screenWidth / 2
                AppConfig.IMAGE_WIDTH = screenWidth / 2
            } catch (error: Exception) {
                MyApplicationKt.logException(error, true)
                error.printStackTrace()
            }
        }
    }

    /**
     * Exit path for preview mode. It chooses between the preview screen and the client profile for
     * the stored app id, then finishes the splash. The app id falls back from preferences to
     * FlagStore when the preference is empty.
     */
    private fun initAppAndLaunch() {
        try {
            AppConstants.initFonts(null, this)
            SessionManager.refreshSession(false)

            val storedAppId = PreferenceManager.getOrDefault("APP ID", "").toString()
            val appId = if (storedAppId.isEmpty()) FlagStore.readOrDefault("APP_ID", "") else storedAppId
            val isAlwaysAuthenticateAdminLogin = PreferenceManager.getOrDefault("ALWAYS AUTHENTICATE ADMIN LOGIN", false) as Boolean
            val authenticationRequired = SessionManager.shouldAuthenticate(appId, isAlwaysAuthenticateAdminLogin)
            SessionManager.reconcileSession()
            // Targets are resolved by class name at run time. Only the client profile receives the
            // app id extra.
            if (authenticationRequired) launchActivityByName("com.qualaro.robin.kotlin.ui.preview.activity.PreviewActivityKt")
            else launchActivityByName("com.qualaro.robin.kotlin.ui.clientprofile.activity.ClientProfileActivityKt", appId)
            AppUtils.helpers.transitionSlideInRight(this)
            finish()
        } catch (error: Exception) {
            MyApplicationKt.logException(error, true)
            error.printStackTrace()
        }
    }

    /**
     * Resolves the class by reflection, so a wrong name fails only at run time.
     * ClassNotFoundException and start failures are logged and nothing is started. The APP_ID
     * extra is added only when id is non-null.
     */
    private fun launchActivityByName(name: String, id: String? = null) {
        try {
            val activityClass = Class.forName(name)
            val intent = Intent(this, activityClass).apply {
                if (id != null) putExtra("APP_ID", id)
            }
            startActivity(intent)
        } catch (error: Exception) {
            MyApplicationKt.logException(error, true)
        }
    }

    /**
     * Posts to the main looper, so callLaunchAfterDelay runs on the UI thread even when this is
     * called from a LiveData observer.
     */
    private fun scheduleDelayedLaunch() {
        Handler(Looper.getMainLooper()).postDelayed({ callLaunchAfterDelay() }, SplashConstants.Timing.launchDelayMillis)
    }

    /**
     * Opens the timer gate. It routes now only if store data was already accepted; otherwise the
     * later routeToNextScreen call from openHomeOrGeoScreen will find the gate open.
     */
    private fun callLaunchAfterDelay() {
        canLaunchApp = true
        if (!hasAppLaunched && downloadComplete) routeToNextScreen()
    }

    /**
     * Single exit point of the splash, called from the timer, store data success, login and
     * customer callbacks, and app links. Checks run in this order: onboarding preferences with no
     * saved code; then, if the onboarding page is off or credentials are saved, a deep link, a
     * Branch link, a notification or home; otherwise pre-landing. The Branch-link branch does not
     * call finish and relies on the CLEAR_TASK flag instead.
     */
    private fun routeToNextScreen() {
        // A blocked call is logged and dropped, not queued. The launch happens later, when
        // callLaunchAfterDelay finds downloadComplete true.
        if (!canLaunchApp) {
            logLaunchDestination("blocked_canLaunchApp")
            return
        }
        // Set before any branch runs, so a branch that throws still counts as launched.
        hasAppLaunched = true
        TranslationUtils.setup(this)
        if (AppConfig.onboardingPreferencesEnabled && getOnboardingCountryCode().isEmpty()) {
            logLaunchDestination("onboarding:Language list")
            val onboardIntent = Intent(this, OnBoardingActivity::class.java)
            AppUtils.helpers.transitionSlideInRight(this@SplashActivityKt)
            startActivity(onboardIntent).also { finish() }
        } else if (!AppConfig.onboardPageEnabled || AppUtils.helpers.hasSavedCredentials()) {
            try {
                // A deep link needs both a source (launch URI, notification URL or deferred app
                // link) and a parsed target. A target set by Branch without one of these sources
                // falls through to the notification or home path.
                if ((launchUri != null || notificationUrl != null || appLinkUri != null) && deepLinkUri != null) {
                    // Hosts containing app.link are Branch links. They are passed to the Branch
                    // session, and home opens with the URI as intent data.
                    if (!deepLinkUri!!.host.contains("app.link") && !deepLinkUri!!.host.contains("test-app.link")) {
                        logLaunchDestination("deeplink_route_handler")
                        DeepLinkHelper.openDeepLink(deepLinkUri, this, this@SplashActivityKt, "Deeplink", ogTitle)
                        // Clearing deepLinkUri and the gate stops a later Branch callback or timer
                        // from opening the link again while the activity finishes.
                        finish().also {
                            deepLinkUri = null
                            canLaunchApp = false
                        }
                    } else {
                        logLaunchDestination("home_branch_deeplink")
                        initBranchSession(launchUri)
                        val homeIntent = Intent(this, HomeActivity::class.java)
                        homeIntent.data = launchUri
                        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(homeIntent)
                    }
                } else {
                    // A pushType of none, set by an expired ttl, sends a notification launch to
                    // home.
                    if (fromNotification && pushType != "none") {
                        logLaunchDestination("notification")
                        val obj = DynamicObject().apply {
                            name = pushName
                            type = pushType
                            value = pushValue
                            sortparam = sortParam
                        }
                        DeepLinkHelper.openNotification(this, this@SplashActivityKt, obj, "Notification")
                        finish().also {
                            deepLinkUri = null
                            canLaunchApp = false
                        }
                    } else {
                        logLaunchDestination("home")
                        val homeIntent = Intent(this, HomeActivity::class.java)
                        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        AppUtils.helpers.transitionSlideInRight(this)
                        startActivity(homeIntent).also { finish() }
                    }
                }
            } catch (error: Exception) {
                MyApplicationKt.logException(error, true)
                error.printStackTrace()
            }
        } else {
            logLaunchDestination("pre_landing")
            // Pre-landing receives any pending deep link as a string extra, so the target is kept
            // across that screen.
            val preLandingIntent = Intent(this, PreLandingActivity::class.java).apply {
                deepLinkUri?.let {
                    putExtra("deeplinkUrl", it.toString())
                }
            }
            AppUtils.helpers.transitionSlideInRight(this)
            startActivity(preLandingIntent)
            finish()
        }
    }

    /**
     * Logs the chosen destination together with every gate flag, which shows where a launch went
     * or why it was blocked. Logging errors are swallowed.
     */
    private fun logLaunchDestination(destination: String) {
        try {
            val queryParams = JSONObject().apply {
                put("destination", destination)
                put("onboardPageEnabled", AppConfig.onboardPageEnabled)
                put("onboardingPreferencesEnabled", AppConfig.onboardingPreferencesEnabled)
                put("isUserLoggedIn", AppUtils.helpers.hasSavedCredentials())
                put("userCurrentUserNull", User2.getCurrentUser() == null)
                put("downloadComplete", downloadComplete)
                put("canLaunchApp", canLaunchApp)
                put("hasAppLaunched", hasAppLaunched)
                put("isFromNotification", fromNotification)
                put("launchType", launchType)
            }
            DatadogLogs.logEvent(CheckoutSource.SPLASH.value, "openLaunchPageDestination", queryParams, LogLevel.INFO, TrackerType.PERFORMANCE_METRICS)
        } catch (error: Exception) {
            error.printStackTrace()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Only replaces the stored intent. Fields parsed in onCreate are not read again, but the
     * Branch call in onStart uses the new intent's data.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    /**
     * pauseTimers pauses JavaScript timers for every WebView in the process; onResume resumes
     * them.
     */
    override fun onPause() {
        super.onPause()

        if (AppConfig.webViewStoreSwitcherEnabled) webView?.apply {
            pauseTimers()
        }
    }

    override fun onResume() {
        super.onResume()
        if (AppConfig.webViewStoreSwitcherEnabled) webView?.apply {
            resumeTimers()
            requestFocus()
        }
        // Location is requested again on every resume, and PageLoadedCallback receives the result.
        if (AppConfig.webViewStoreSwitcherEnabled && AppUtils.helpers.hasLocationPermission(this)) {
            LocationHelper().requestLocation(this, PageLoadedCallback(this))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EngineeringMetrics.logger.stop(CheckoutSource.SPLASH, PerformanceMetric.LOADING_TIME.value)
    }

    /**
     * Prunes aged entries from the recently viewed store, but only when the helper from onCreate
     * is open and the feature is on.
     */
    private fun updateRecentlyViewed() {
        if (recentlyViewedHelper != null && recentlyViewedHelper!!.isOpen && AppConfig.recentlyViewed) {
            CartChecks.prune(recentlyViewedHelper, AppConfig.recentlyViewedAging)
        }
    }

    /**
     * Applies a store data response; invalid data shows the invalid store dialog. Valid data may
     * trigger a re-fetch for a non-English default language. Otherwise it prepares the storefront
     * token, registers the device, and checks in order: hard restriction, active store, forced
     * update, age gate, locked routes, web view switcher, multi-geo. Most outcomes reach
     * openHomeOrGeoScreen; the rest show a dialog, a page or another screen, and the store data
     * gate then stays closed.
     */
    private fun processSplashConfig(jsonObj: JSONObject) {
        // Recomputed for each response, because the bridge may have saved a new valid time in the
        // meantime.
        multiGeoTimeExpired = isMultiGeoExpired()
        if (ListParser.validate(jsonObj, this)) {
            // An expired pick clears the stored multi-geo app id, so the switcher is shown again.
            if (AppConfig.webViewStoreSwitcherEnabled && multiGeoTimeExpired) {
                AppConstants.setlocalMultipleGeoAppId(this, "")
            }
            val selectedLanguage = FlagStore.read("selected_language")
            // On the first launch with a non-English default language, the language is saved and
            // store data is fetched again. The second pass finds the selection saved and
            // continues.
            if (AppConfig.defaultLanguage != "en" && selectedLanguage!!.isEmpty()) {
                FlagStore.write("selected_language", AppConfig.defaultLanguage)
                fetchStoreData()
                return
            } else {
                // With storefront decryption, a saved token is reused. Without one, a refresh is
                // requested; when offline, a dialog reruns this method instead. Without
                // decryption, the store data token is used directly.
                if (AppConfig.isStoreFrontDecryptionEnabled) {
                    val token = PreferenceManager.getOrDefault("TOKEN_TEXT", AppConstants.EMPTY_STRING).toString()
                    if (token.isEmpty()) {
                        if (MyApplicationKt.isNetworkAvailable()) {
                            refreshTokenViewModel.refreshToken(EmptyCallback())
                        } else {
                            AppUtils.helpers.showNoInternetDialog(this) {
                                processSplashConfig(jsonObj)
                            }
                        }
                    } else {
                        refreshTokenViewModel.saveToken(token)
                    }
                } else {
                    AppConstants.SHOPIFY_STOREFRONT_ACCESSTOKEN = AppConstants.SHOPIFY_STORE_DATA_STOREFRONT_ACCESSTOKEN
                }
                MetricsCollector.setSessionId(AppConfig.sessionId)

                DeviceRegistry.register(this)
                CartAnalytics.reset()
                // A hard restriction stops the flow behind an update dialog whose action closes
                // the splash.
                if (AppConfig.newAddonObject.restrictShopifySdkCall.android.hardRestriction) {
                    AppUtils.helpers.showAppUpdateDialogWithAction(this, object : AppUtils.DialogAction {
                        override fun onAction() {
                            finish()
                        }
                    })
                    return
                }
                var splashHtml = AppConfig.splashWebViewJson.optString("html", "")
                // Only an active store that is not in maintenance and not launching soon
                // continues. Otherwise the matching popup is shown and the store data gate never
                // opens.
                if (AppConstants.STORE_IS_ACTIVE && !AppConstants.MAINTENANCE_MODE_ON && !AppConfig.isAppLaunchingSoon) {
                    // Sentry settings are saved to preferences and Sentry is initialised only when
                    // a DSN is set.
                    if (!AppConfig.sentryDsn.isBlank()) {
                        PreferenceManager.put("sentry_dsn", AppConfig.sentryDsn)
                        PreferenceManager.put("sentry_sdk_enabled", AppConfig.sentrySDKEnabled)
                        PreferenceManager.put("sentry_min_version", AppConfig.SentryMinVersion)
                        MyApplicationKt.initSentryIfEnabled(this)
                    }
                    updateRecentlyViewed()
                    // A forced update ends the flow here. What happens next is left to the
                    // dialog's dismiss listener.
                    if (showForcedUpdateIfNeeded()) return
                    // The age gate defers openHomeOrGeoScreen until the user accepts; rejection
                    // closes the splash.
                    if (AppConfig.agePopupEnabled && AgeVerification.isRequired()) {
                        AgeVerification.create(this, this)
                            .withCallback(object : AgeVerification.Callback {
                                override fun onAccepted() {
                                    openHomeOrGeoScreen()
                                }

                                override fun onRejected() {
                                    finish()
                                }
                            }).show()
                        return
                    }
                    val lockedRoutes = AppConfig.lockedRoutes
                    // When any route is locked, the entire-store check runs. A locked result
                    // finishes the splash and redirects with the lock reason, so the store data
                    // gate never opens.
                    if (lockedRoutes != null && lockedRoutes.length() > 0) {
                        try {
                            val routeLockChecker = RouteLockChecker()
                            val result = routeLockChecker.check(applicationContext, AppConfig.lockedRouteEntireStore)
                            if (result.isLocked()) {
                                finish()
                                routeLockChecker.redirect(
                                    applicationContext,
                                    "",
                                    "",
                                    AppConfig.lockedRouteEntireStore,
                                    "",
                                    result.lockReason(),
                                    ""
                                )
                            } else {
                                openHomeOrGeoScreen()
                            }
                        } catch (error: Exception) {
                            error.printStackTrace()
                        }
                    } else if (AppConfig.webViewStoreSwitcherEnabled) {
                        // The switcher page is shown only once, never on a reopen from home, only
                        // when HTML is configured, and only when no region is mapped and the pick
                        // has expired. Every other case goes straight on.
                        if (!webViewLoaded && source != "home" && AppConfig.splashWebViewJson.has("html")) {
                            if (splashHtml.isNotEmpty()) {
                                val mappedGeoLocationAppId = AppConstants.getlocalMultipleGeoAppId(this)
                                if (mappedGeoLocationAppId.isNullOrEmpty() && multiGeoTimeExpired) {
                                    binding.parentLayout.isInvisible = true
                                    binding.wvMultiGeoContainer.isVisible = true
                                    webViewLoaded = true
                                    loadSplashHtml(splashHtml)
                                    // Push setup runs here because the return skips the call at
                                    // the end of this method.
                                    initPushIfEnabled()
                                    return
                                } else {
                                    openHomeOrGeoScreen()
                                }
                            } else {
                                openHomeOrGeoScreen()
                            }
                        } else {
                            openHomeOrGeoScreen()
                        }
                    } else if (AppConstants.MULTIPLE_GEO_LOCATION_ENABLED) {
                        val mappedGeoLocationAppId = AppConstants.getlocalMultipleGeoAppId(this)
                        // Opens directly when a region is known (show on every open, requested, or
                        // a stored app id) and, if the switcher shows on every open, a store is
                        // already selected. Otherwise the geo screen replaces the splash. Example:
                        // with a stored app id and showStoreSwitcherOnEveryAppOpen false, both
                        // parts hold and home opens.
                        if ((AppConfig.showStoreSwitcherOnEveryAppOpen || geoSwitcherRequested || mappedGeoLocationAppId.isNullOrEmpty().not()) && (!AppConfig.showStoreSwitcherOnEveryAppOpen || AppConfig.isStoreSelected)) {
                            openHomeOrGeoScreen()
                            initPushIfEnabled()
                            return
                        } else {
                            finish()
                            val multiGeoIntent = Intent(this, GeoLocationActivity::class.java)
                            startActivity(multiGeoIntent)
                        }
                    } else openHomeOrGeoScreen()
                } else {
                    if (AppConfig.isAppLaunchingSoon) {
                        showAppLaunchingSoon()
                    } else if (AppConstants.MAINTENANCE_MODE_ON) {
                        showMaintenanceScreen()
                    } else showAppMaintenanceDialog()
                }
            }
        } else {
            showInvalidStoreDialog()
        }
        initPushIfEnabled()
    }

    /**
     * Loads the store config for the current app id and passes a successful body to
     * processSplashConfig. With the web view switcher, the id comes from the preference the bridge
     * writes, so it is empty before any region is picked. Retry, offline, language and bridge
     * paths all call this again.
     */
    private fun fetchStoreData() {
        EngineeringMetrics.logger.start(
            CheckoutSource.SPLASH,
            EventAction.STORE_DATA.value + PerformanceMetric.RESPONSE_TIME.value
        )
        val appId = if (AppConfig.webViewStoreSwitcherEnabled) {
            PreferenceManager.getOrDefault("WEB VIEW GEO LOCATION SWITCHED COUNTRY CODE", AppConstants.EMPTY_STRING).toString()
        } else {
            AppConstants.APP_ID
        }
        storeDataViewModel.loadStoreData(
            appId, launchType, AppConstants.getNotificationCampaignId(this), { responseBody ->
                val jsonResponse = JSONObject(responseBody.string())
                val metricsLogger = EngineeringMetrics.logger
                metricsLogger.start(
                    CheckoutSource.SPLASH,
                    EventAction.STORE_DATA.value + PerformanceMetric.PARSING_TIME.value
                )
                val status = jsonResponse.optString("status", AppConstants.EMPTY_STRING)

                // A failure status goes first to the preview helper; if the helper handles it,
                // nothing else runs.
                if (status == "failure" && AppUpdateHelper.handlePreviewResponse(this, jsonResponse)) return@loadStoreData
                // A failure with a translationKey shows a retry dialog with the translated text
                // each time the result LiveData emits. The dialog's retry button calls this method
                // again.
                if (status == "failure" && jsonResponse.has("translationKey")) {
                    val resultLiveData = storeDataViewModel.getResultLiveData()
                    resultLiveData.observe(this) {
                        showRetryDialog(
                            TranslationUtils.getTextOrFallback(
                                jsonResponse.optString("translationKey"),
                                AppConstants.EMPTY_STRING
                            )
                        )
                    }
                } else {
                    // Both timers stop after processing, so they include the work done in
                    // processSplashConfig. The install referrer is requested only for accepted
                    // data.
                    processSplashConfig(jsonResponse)
                    metricsLogger.stop(CheckoutSource.SPLASH, EventAction.STORE_DATA.value + PerformanceMetric.RESPONSE_TIME.value)
                    metricsLogger.stop(CheckoutSource.SPLASH, EventAction.STORE_DATA.value + PerformanceMetric.PARSING_TIME.value)
                    getStoreDataPlaceholder()
                    requestInstallReferrer()
                }
            }, { error ->
                DatadogLogs.logApiThrowable(CheckoutSource.SPLASH.value, EventAction.STORE_DATA.value, error)
                val handled = AppUpdateHelper.handlePreviewError(this, error)
                if (handled) return@loadStoreData
                // Only this exact message gets the offline dialog with retry. Any other error
                // closes the splash through showInvalidStoreDialog.
                if (error.message == "NO INTERNET CONNECTION") {
                    AppUtils.helpers.showNoInternetDialog(this) {
                        fetchStoreData()
                    }
                } else showInvalidStoreDialog()
            }
        )
    }

    /**
     * Loads the global placeholder into an ImageView that is never attached, so the image only
     * passes through the image loader. Both callbacks are empty.
     */
    private fun getStoreDataPlaceholder() {
        try {
            val imageView = ImageView(this)
            val globalPlaceholderURL = AppConfig.globalPlaceholderURL
            if (globalPlaceholderURL!!.isNotEmpty()) {
                ImageLoader.with(this).load(globalPlaceholderURL).placeholder(R.color.p_transparent).into(imageView, object : Callback {
                    override fun onSuccess() {
                    }

                    override fun onError(e: Exception) {
                    }
                })
            }
        } catch (error: Exception) {
            MyApplicationKt.logException(error, true)
            error.printStackTrace()
        }
    }

    /**
     * Returns true when the forced update dialog was shown, which stops processSplashConfig. When
     * reloadSplashAfterSometime is enabled, it also stores the reload delay in seconds, 120 by
     * default. The dialog appears when forced update is on, preview is off and the installed
     * version code is below minVersion; for example, 41 below 42 shows it. If the check is reached
     * without forcedupdate or minVersion, the exception is logged and false is returned.
     */
    private fun showForcedUpdateIfNeeded(): Boolean {
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            val versionCode = PackageInfoCompat.getLongVersionCode(pInfo).toInt()
            val forceUpdateObject = AppConfig.addonConfigJson.optJSONObject("forcedupdate")
            var retryTimeInSeconds = 0
            if (forceUpdateObject != null) {
                val reloadUpdateObject = forceUpdateObject.optJSONObject("reloadSplashAfterSometime")
                if (reloadUpdateObject != null && reloadUpdateObject.optBoolean(
                        "enabled",
                        false
                    )
                ) {
                    retryTimeInSeconds =
                        AppConfig.addonConfigJson.getJSONObject("forcedupdate").getJSONObject("reloadSplashAfterSometime").optInt("timeLapse", 120)
                    PreferenceManager.put("APP_REFRESH_TIME", retryTimeInSeconds)
                }
            }
            if (AppConstants.SHOULD_FORCE_UDPATE && !AppConstants.HAS_PREVIEW_MODE_ENABLED && versionCode < AppConfig.addonConfigJson.getJSONObject("forcedupdate").getInt("minVersion")) {
                val popupDialog = PopupDialog()
                popupDialog.showForcedUpdate(this@SplashActivityKt, resources.getString(R.string.popup_title_message), AppConfig.addonConfigJson.getJSONObject("forcedupdate").getString("message"))
                popupDialog.setActionCallback(object : PopupDialog.ActionCallback {
                    override fun onAction() {
                        // Opens the store listing either by the market scheme or by web URL,
                        // depending on config.
                        val appPackageName = if (AppConfig.marketUrlEnabledForAppUpdate) "market://details?id=" + AppConstants.PACKAGE_NAME else "http://play.google.com/store/apps/details?id=" + AppConstants.PACKAGE_NAME
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(appPackageName)))
                    }

                    override fun onCancel() {
                    }
                })
                popupDialog.setDismissListener(ForceUpdateDismissListener(this))
                return true
            }
        } catch (error: Exception) {
            MyApplicationKt.logException(error, true)
            error.printStackTrace()
        }
        return false
    }

    private fun requestInstallReferrer() { // Initialize new Install Referrer Client
        // Runs once per install, tracked by a flag in this activity's preferences, unless
        // Growthlytics is on, in which case it connects on every launch. Only an OK setup reads
        // and saves the referrer, sets the flag and initialises Growthlytics. The connection is
        // ended in every case.
        if (!getPreferences(MODE_PRIVATE).getBoolean(installReferrerKey, false) || AppConfig.GrowlyticsEnabled) {
            referrerClient = InstallReferrerClient.newBuilder(this).build()
            referrerClient.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        readInstallReferrer()
                        getPreferences(MODE_PRIVATE).edit().putBoolean(installReferrerKey, true).apply()
                        initGrowthlytics()
                    }
                    referrerClient.endConnection()
                }

                override fun onInstallReferrerServiceDisconnected() {}
            })
        }
    }

    /**
     * Needs a connected client; it is called only from inside the setup callback.
     */
    private fun readInstallReferrer() {
        val response: ReferrerDetails = referrerClient.installReferrer
        val campaignId = response.installReferrer
        SessionUtils.saveInstallReferrer(campaignId)
    }

    /**
     * Hands the splash views to the view model, which draws the background and logo. The parent's
     * foreground is made fully transparent.
     */
    fun bindStoreViews() {
        splashViewModel.setupSplash(
            binding.bgSplashImageview,
            binding.splashLogoImg,
            binding.splashscreenLayout,
            this
        )
        binding.parentLayout.foreground.alpha = 0
    }

    /**
     * With the country list page shown, the saved country is the onboarding answer; with it
     * hidden, the saved language code is used instead. An empty result means onboarding is not
     * done, and routeToNextScreen opens it.
     */
    private fun getOnboardingCountryCode(): String {
        val countryCode: String
        if (!AppConfig.hideOnBoardingCountryListPage) {
            countryCode = PreferenceManager.getOrDefault(
                "ONBOARDING_PAGE_SELECTED_COUNTRY_CODE",
                ""
            ).toString()
        } else {
            countryCode = PreferenceManager.getOrDefault(
                "ONBOARDING_PAGE_LANGUAGE_CODE",
                ""
            ).toString()
        }
        return countryCode
    }

    /**
     * Shows the switcher HTML in the shared web view, with JavaScript and DOM storage on and file
     * and content access off. The page calls back through AndroidInterface, whose callbacks save
     * the pick and fetch store data again. The chrome client swallows console output.
     */
    private fun loadSplashHtml(htmlValue: String) {
        try {
            val wv = getOrCreateWebView()
            wv.settings.apply {
                javaScriptEnabled = true
                allowUniversalAccessFromFileURLs = false
                allowFileAccess = false
                allowContentAccess = false
                javaScriptCanOpenWindowsAutomatically = true
                loadsImagesAutomatically = true
                allowFileAccessFromFileURLs = false
                domStorageEnabled = true
                setSupportMultipleWindows(false)
                javaScriptCanOpenWindowsAutomatically = true
            }

            // A new bridge is added on each load and replaces the previous one under the same
            // name. It receives splashJson as it is at this moment, so later location updates
            // reach the page only through the bridge's own requestLocation.
            wv.addJavascriptInterface(WebAppBridge(wv.context, this, binding, splashJson, permissionLauncher), "AndroidInterface")

            wv.webChromeClient = object : WebChromeClient() {
                override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                    return true  // Return true to indicate the message was handled
                }
            }
            wv.webViewClient = GeoLocationWebViewClient(splashJson, wv, this)
            binding.pbSplash.isVisible = false
            wv.loadDataWithBaseURL(null, htmlValue, "text/html", "UTF-8", null)
        } catch (error: Exception) {
            error.printStackTrace()
        }
    }


    /**
     * Adds the web view to the container, filling it, only on first use. Later calls reuse it, so
     * repeated loads do not stack views.
     */
    private fun getOrCreateWebView(): WebView {
        webView?.let { return it }
        val wv = WebView(this)
        binding.wvMultiGeoContainer.addView(
            wv,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        webView = wv
        return wv
    }

    /**
     * Its methods are called from page JavaScript on a WebView background thread, not the UI
     * thread. That is why requestLocation posts its result back to the main looper.
     */
    class WebAppBridge(
        val context: Context,
        val activity: SplashActivityKt,
        private val binding: ActivitySplashBinding,
        var json: JSONObject,
        private val requestPermissionLauncher: ActivityResultLauncher<String>
    ) {
        /**
         * Reads the page's JSON reply: the language list, the user's country and zip input, the
         * location name and the market. It then marks the pick valid for 24 hours, which is
         * 86,400,000 ms from now. The domain is resolved to an app id, which becomes APP_ID, the
         * stored multi-geo id, and the preference fetchStoreData reads; store data is then fetched
         * again. source is cleared so later passes skip the home-only paths.
         */
        @JavascriptInterface
        fun callbackHandler(response: String) {
            try {
                val jsonObject = JSONObject(response)
                val domain = jsonObject.optString("domain", "")
                val location = jsonObject.optString("location", "")
                val markets = jsonObject.optString("markets", "")

                if (jsonObject.has("language")) {
                    val langArray = jsonObject.getJSONArray("language")
                    val valueString = langArray.toString()
                    PreferenceManager.put("language_list", valueString)
                }
                if (jsonObject.has("input")) {
                    val input = jsonObject.getJSONObject("input")
                    val country = input.optString("country")
                    val zipcode = input.optString("zipcode")
                    PreferenceManager.put("GEO LOCATION SWITCHED COUNTRY CODE", country ?: "")
                    PreferenceManager.put("GEO LOCATION MARKET COUNTRY CODE", markets ?: "")
                    PreferenceManager.put("GEO LOCATION SWITCHED ZIP CODE", zipcode ?: "")
                    PreferenceManager.put("GEO LOCATION SWITCHED COUNTRY", location ?: "")
                }
                // isMultiGeoExpired compares the current time against this stamp, using the same
                // 24 hour window as its own fallback.
                val nextValidTime = System.currentTimeMillis() + (24 * 60 * 60 * 1000)
                PreferenceManager.put("MULTI GEO NEXT VALID TIME", nextValidTime)
                activity.splashViewModel.fetchAppId(domain, { appIdResponse ->
                    AppConstants.APP_ID = appIdResponse.appId
                    AppConstants.setlocalMultipleGeoAppId(context, AppConstants.APP_ID)
                    PreferenceManager.put("WEB VIEW GEO LOCATION SWITCHED COUNTRY CODE", appIdResponse.appId.toString())
                    activity.fetchStoreData()
                }, { error ->
                    Toast.makeText(context, "Invalid app id, please try again", Toast.LENGTH_SHORT).show()
                })
                activity.source = ""
            } catch (error: Exception) {
                MyApplicationKt.logThrowable(error, true)
            }
        }

        /**
         * With permission, the location JSON replaces this.json and is passed to the page's
         * window.onPageLoaded on the main thread. Without permission, the permission dialog is
         * launched; its result updates only splashJson, not the page.
         */
        @JavascriptInterface
        fun requestLocation() {
            if (AppUtils.helpers.hasLocationPermission(context)) {
                val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                LocationHelper().requestLocation(context) { json ->
                    this.json = json
                    val handler = Handler(Looper.getMainLooper())
                    handler.post {
                        val splashJsonString = this.json
                        activity.webView?.evaluateJavascript("window.onPageLoaded($splashJsonString)", null)
                    }
                }
            } else {
                requestPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
            }
        }
    }

    /**
     * Starts the Branch session on every start with the current intent's URI, when Branch is
     * enabled.
     */
    override fun onStart() {
        super.onStart()
        try {
            if (AppConfig.branchSDKEnabled) initBranchSession(intent.data)
        } catch (error: Exception) {
            MyApplicationKt.logException(error, true)
            error.printStackTrace()
        }
    }

    /**
     * On a clicked Branch link, the target comes from app_url, else from the canonical URL, along
     * with the og title. If store data is already accepted, the link opens at once and the splash
     * finishes. Otherwise deepLinkUri waits for routeToNextScreen. A missing key makes getString
     * throw, and the exception is logged.
     */
    private fun initBranchSession(uri: Uri?) {
        try {
            Branch.getInstance(applicationContext).initSession(Branch.BranchReferralInitListener { referringParams, error ->
                if (error == null) {
                    try {
                        val clicked: Boolean = referringParams!!.getBoolean("+clicked_branch_link")
                        if (clicked) {
                            if (referringParams.has("app_url")) {
                                deepLinkUri = URI(referringParams.getString("app_url"))
                            } else if (referringParams.has("\$canonical_url")) {
                                deepLinkUri = URI(referringParams.getString("\$canonical_url"))
                            }
                            ogTitle = referringParams.getString("\$og_title")
                            if (downloadComplete) {
                                DeepLinkHelper.openDeepLink(deepLinkUri, this, this@SplashActivityKt, "Deeplink", ogTitle)
                                deepLinkUri = null
                                finish()
                            }
                        }
                    } catch (error: Exception) {
                        MyApplicationKt.logException(error, true)
                        error.printStackTrace()
                    }
                }
            }, uri, this)
        } catch (error: Exception) {
            MyApplicationKt.logException(error, true)
            error.printStackTrace()
        }
    }

    /**
     * Used only when the intent had no URI. The target sets appLinkUri, which satisfies
     * routeToNextScreen's source check, and also deepLinkUri. It routes at once on the UI thread
     * only if store data was already accepted.
     */
    private fun handleAppLinkData(appLinkData: AppLinkData?) {
        if (launchUri == null) {
            if (appLinkData != null) {
                try {
                    appLinkUri = URI(appLinkData.targetUri.toString())
                    deepLinkUri = URI(appLinkData.targetUri.toString())
                    runOnUiThread { if (downloadComplete) routeToNextScreen() }
                } catch (error: URISyntaxException) {
                    MyApplicationKt.logException(error, true)
                    error.printStackTrace()
                }
            }
        }
    }

    /**
     * Reads from the referrer client, so the client must be connected; initGrowthlytics calls this
     * from the setup callback.
     */
    fun getInstallReferrerValue(): String {
        val response: ReferrerDetails = referrerClient.installReferrer
        return response.installReferrer.toString()
    }

    /**
     * Failed token tasks are ignored. A token is passed to Growthlytics and to CleverTap, and each
     * of them checks its own flag.
     */
    private fun fetchFcmToken() {
        try {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task: Task<String> ->
                if (!task.isSuccessful) return@addOnCompleteListener
                val result = task.result
                setFcmTokenForGrowthlytics(result)
                initCleverTap(result)
            }
        } catch (error: Exception) {
            error.printStackTrace()
        }
    }

    fun setFcmTokenForGrowthlytics(token: String) {
        if (AppConfig.GrowlyticsEnabled) GrowthlyticsHelper().setFcmToken(token)
    }

    fun initGrowthlytics() {
        if (AppConfig.GrowlyticsEnabled) {
            fetchFcmToken()
            val referrerValue = getInstallReferrerValue()
            GrowthlyticsHelper().initialize(this, referrerValue)
        }
    }

    /**
     * Stores true only when CleverTap is enabled both in the constants and in the store config.
     */
    fun setCleverTapFlag() {
        if (AppConstants.IS_CLEVERTAP_ENABLED && AppConfig.cleverTapEnabled)
            PreferenceManager.put("IS CLEVERTAP ENABLED", true)
        else PreferenceManager.put("IS CLEVERTAP ENABLED", false)
    }

    /**
     * Registers the FCM token with CleverTap and creates a notification channel whose id is APP_ID
     * and whose name is the app name.
     */
    private fun initCleverTap(token: String) {
        if (AppConfig.cleverTapEnabled) {
            val clevertapInstance = CleverTapAPI.getDefaultInstance(applicationContext)!!
            clevertapInstance.pushFcmRegistrationId(token, true)
            CleverTapAPI.createNotificationChannel(applicationContext, AppConstants.APP_ID, AppConstants.APP_NAME, "", 5, true)
        }
    }

    private fun initPushIfEnabled() {
        if (AppConfig.cleverTapEnabled) {
            fetchFcmToken()
        }
    }

    /**
     * With new customer accounts, a saved token is refreshed first if it has expired, and is then
     * used to fetch the customer. No token, or a failed refresh, routes straight on. Otherwise
     * autoLogin runs: on success it routes, fetches the login state once (guarded by
     * isFetchLoginCalled) and restarts through ActivityNavigator. An unauthorized error refreshes
     * the storefront token and continues in CustomerAccountRefreshCallback; any other error
     * routes.
     */
    private fun startCustomerAccountFlow() {
        if (AppConfig.newCustomerAccountEnabled) {
            val token = PreferenceManager.getOrDefault("NEW CUSTOMER ACCESS TOKEN", AppConstants.EMPTY_STRING).toString()
            if (token.isNotEmpty()) {
                if (AppUtils.helpers.isTokenExpired()) customerViewModel.refreshToken({ newToken ->
                    fetchCustomerData(newToken)
                }, { _, payload ->
                    DatadogLogs.logEvent(CheckoutSource.SPLASH.value, "refreshToken", payload, LogLevel.ERROR, TrackerType.ERROR_TRACKER)
                    routeToNextScreen()
                })
                else fetchCustomerData(token)
            } else routeToNextScreen()
        } else {
            splashViewModel.autoLogin({
                routeToNextScreen()
                if (!AppConstants.HAS_PREVIEW_MODE_ENABLED && !AppConfig.isFetchLoginCalled) {
                    AppConfig.isFetchLoginCalled = true
                    SessionUtils.fetchLoginState(this@SplashActivityKt)
                }
                runOnUiThread { ActivityNavigator.restart(this@SplashActivityKt) }
            }, { error ->
                if (AppUtils.helpers.isStorefrontUnauthorized(Throwable(error))) {
                    refreshTokenViewModel.refreshToken(CustomerAccountRefreshCallback(this@SplashActivityKt))
                } else routeToNextScreen()
            })
        }
    }

    /**
     * Routes as soon as the customer is loaded, then fetches addresses with empty handlers. On
     * error the payload is logged, and a message containing 401 refreshes the token and retries
     * this method. Routing happens immediately either way, and hasAppLaunched stops the retry from
     * routing twice.
     */
    private fun fetchCustomerData(token: String) {
        customerViewModel.fetchCustomer(token, {
            if (!hasAppLaunched) routeToNextScreen()
            customerViewModel.fetchCustomerAddress(token, CheckoutSource.SPLASH.value, {}, {})
        }, { error, payload ->
            payload.put("errorMessage", error)
            DatadogLogs.logEvent(CheckoutSource.SPLASH.value, "initFetchCustomerData", payload, LogLevel.ERROR, TrackerType.ERROR_TRACKER)
            if (error.contains("401")) customerViewModel.refreshToken({ newToken ->
                fetchCustomerData(newToken)
            }, { _, _ -> })
            if (!hasAppLaunched) routeToNextScreen()
        })
    }

    /**
     * Multipass login. Success routes, then restarts through ActivityNavigator on the UI thread.
     * An unauthorized error refreshes the token and continues in ShopifyTokenRefreshCallback; any
     * other error routes without a login.
     */
    private fun startShopifyTokenFlow() {
        splashViewModel.multiPassLogin({
            routeToNextScreen()
            SessionUtils.fetchLoginState(this)
            runOnUiThread { ActivityNavigator.restart(this) }
        }, { error ->
            if (AppUtils.helpers.isStorefrontUnauthorized(Throwable(error))) {
                refreshTokenViewModel.refreshToken(ShopifyTokenRefreshCallback(this))
            } else {
                routeToNextScreen()
            }
        })
    }

    /**
     * Reached once store data is accepted and every check in processSplashConfig has passed. It
     * applies the locale, runs startup tasks and opens the store data gate, then logs in as the
     * platform requires before routing. Without native checkout it routes at once. Shopify uses
     * the multipass or customer account flow, and other platforms log in with the saved email and
     * password. Every login path calls routeToNextScreen on both success and failure, so a failed
     * login still launches.
     */
    private fun openHomeOrGeoScreen() {
        try {
            TranslationUtils.applyLocale(applicationContext)
            TranslationUtils.applyLocale(this)

            StartupTasks.run()

            // From here on, any call to routeToNextScreen can leave the splash once canLaunchApp
            // is also true.
            downloadComplete = true
            setCleverTapFlag()

            val customerEmail: String?
            val customerPassword: String?

            AppUtils.helpers.logoutIfNewAccount(this)
            if (!AppConfig.nativeCheckoutEnabled) {
                routeToNextScreen()
            } else {
                when (AppConstants.STORE_PLATFORM) {
                    "Shopify" -> {
                        if (ColorUtils.isNativeCheckoutReady()) {
                            startShopifyTokenFlow()
                        } else {
                            startCustomerAccountFlow()
                        }
                    }
                    else -> {
                        try {
                            customerEmail = FlagStore.read("CustomerEmailPrefs")
                            customerPassword = FlagStore.read("CustomerPassword")

                            // Missing credentials skip the login. A successful login sets the
                            // current user from the response before routing.
                            if (customerEmail!!.isEmpty() || customerPassword!!.isEmpty()) {
                                routeToNextScreen()
                            } else {
                                splashViewModel.login(
                                    LoginRequestBody(customerEmail, customerPassword, AppConstants.APP_ID),
                                    { responseBody ->
                                        val apiResponse = JSONObject(responseBody.string())
                                        User2.initCurrentUserForLogin(apiResponse)
                                        routeToNextScreen()
                                    },
                                    {
                                        routeToNextScreen()
                                    })
                            }
                        } catch (error: Exception) {
                            try {
                                MyApplicationKt.logException(error, true)
                                error.printStackTrace()
                            } catch (error: Exception) {
                                try {
                                    MyApplicationKt.logException(error, true)
                                    error.printStackTrace()
                                    routeToNextScreen()
                                } catch (error: Exception) {
                                    MyApplicationKt.logException(error, true)
                                    error.printStackTrace()
                                }
                            }
                        }
                    }
                }
            }
        } catch (error: Exception) {
            MyApplicationKt.logException(error, true)
            error.printStackTrace()
        }
    }

    /**
     * Shown in maintenance mode. The launching-soon and store-inactive popups below follow the
     * same pattern: posted 200 ms later on the main looper, with translated text falling back to
     * string resources.
     */
    private fun showMaintenanceScreen() {
        Handler(Looper.getMainLooper()).postDelayed({
            val popupDialog = PopupDialog()
            popupDialog.show(
                this,
                "",
                TranslationUtils.getTextOrFallback(
                    SplashTranslationKeys.maintenanceMessage,
                    resources.getString(R.string.maintanence_message)
                ),
                true
            )
        }, 200)
    }

    private fun showAppLaunchingSoon() {
        Handler(Looper.getMainLooper()).postDelayed({
            val popupDialog = PopupDialog()
            popupDialog.show(
                this,
                "",
                TranslationUtils.getTextOrFallback(
                    SplashTranslationKeys.appLaunchingSoon,
                    getString(R.string.str_app_launching_soon)
                ),
                true
            )
        }, 200)
    }

    private fun showAppMaintenanceDialog() {
        Handler(Looper.getMainLooper()).postDelayed({
            val popupDialog = PopupDialog()
            popupDialog.show(
                this,
                TranslationUtils.getTextOrFallback(
                    SplashTranslationKeys.popupTitleMessage,
                    resources.getString(R.string.popup_title_message)
                ),
                TranslationUtils.getTextOrFallback(
                    SplashTranslationKeys.storeInactiveMessage,
                    resources.getString(R.string.maintanence_message)
                ),
                true
            )
        }, 200)
    }

    /**
     * Shows an error toast and closes the splash. In preview mode the client profile is started
     * before finishing.
     */
    private fun showInvalidStoreDialog() {
        ColorUtils.showErrorToast(
            this,
            resources.getString(R.string.enter_valid_storeid_message)
        )
        if (AppConstants.HAS_PREVIEW_MODE_ENABLED) launchActivityByName("com.qualaro.robin.kotlin.ui.clientprofile.activity.ClientProfileActivityKt")
        finish()
    }

    /**
     * Skipped while the activity is finishing, so no dialog is shown on a closing screen. The
     * dialog cannot be cancelled, so retry is the only button.
     */
    private fun showRetryDialog(message: String) {
        if (!isFinishing) {
            val builder = AlertDialog.Builder(this, R.style.customAlert)
                .setMessage(message).setCancelable(false)
                .setPositiveButton(TranslationUtils.getTextOrFallback(GlobalTranslationKeys.retry, getString(R.string.retry))) { dialog, _ ->
                    dialog.dismiss()
                    fetchStoreData()
                }
            builder.create().show()
        }
    }

    /**
     * The stored value can come back as a Long, a Double or a numeric String, and each is
     * converted to millis. Anything else counts as 0, which makes the pick expired. A read error
     * stores a fresh 24 hour window instead. For example, a stamp of now plus 86,400,000 gives
     * false until a day has passed.
     */
    private fun isMultiGeoExpired(): Boolean {
        var retryTimeMillis = 0L
        try {
            val value = PreferenceManager.getOrDefault("MULTI GEO NEXT VALID TIME", retryTimeMillis)
            retryTimeMillis = when (value) {
                is Long -> value
                is Double -> value.toLong()
                is String -> value.toDoubleOrNull()?.toLong() ?: retryTimeMillis
                else -> retryTimeMillis
            }
        } catch (error: Exception) {
            error.printStackTrace()
            retryTimeMillis = System.currentTimeMillis() + (24 * 60 * 60 * 1000)
            PreferenceManager.put("MULTI GEO NEXT VALID TIME", retryTimeMillis)
        }
        val currentTime = System.currentTimeMillis()
        return currentTime > retryTimeMillis
    }
}
