/*
 * Provides the shared helpers the app's Robolectric tests use to start it against BackendStub,
 * along with the splash's own routing tests. useBackend points system properties at a stub;
 * openSplash loads AppConstants for a store and builds the launcher SplashActivityKt. startApp and
 * idleUntil then run the main looper while the background calls finish. call, answer and outcome
 * turn callback APIs into a value by idling until a handler fires. One backend per class lives in
 * SplashRoutingTest's companion and is shared through BackendTest; tests needing other store data
 * start their own stub and point useBackend back afterwards.
 */
package com.qualaro.robin.kotlin.ui.splash.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.webkit.WebView
import ac.RefreshTokenViewModelFactory
import api.CartCallback
import androidx.appcompat.app.AlertDialog
import app.viewmodel.RefreshTokenCallback
import app.viewmodel.RefreshTokenViewModel
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.data.manager.PreferenceManager
import com.qualaro.robin.kotlin.utility.AppUtils
import com.facebook.applinks.AppLinkData
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.backend.BackendStub
import java.net.ServerSocket

/**
 * Starts the app as a new user of the store [appId] would, online, from the launcher intent; runs
 * the main looper until the splash opens another screen, shows a dialog or is [shown]. Returns the
 * splash and the screen it opened.
 */
fun startApp(appId: String, shown: (SplashActivityKt) -> Boolean = { false }): Pair<SplashActivityKt, Intent?> {
    val app = RuntimeEnvironment.getApplication()
    // openSplash keeps whatever network the device has, so startApp goes online first.
    goOnline(app)
    val splash = openSplash(appId)
    var next: Intent? = null
    // The wait ends at the first started activity, at any dialog, or when shown returns true.
    // Otherwise it ends at idleUntil's deadline with next left null, as when the store data call
    // fails and only a dialog shows.
    SplashRoutingTest.idleUntil {
        next = shadowOf(app).nextStartedActivity
        next != null || ShadowDialog.getLatestDialog() != null || shown(splash)
    }
    return splash to next
}

/** Opens the splash of the store [appId] from the launcher intent with [extras], on the network the device has now. */
fun openSplash(appId: String, extras: Intent.() -> Unit = {}): SplashActivityKt {
    // The store id goes in as a system property before AppConstants.loadConstants runs on the next
    // line.
    System.setProperty("robin.app_id", appId)
    val app = RuntimeEnvironment.getApplication()
    AppConstants.loadConstants(app)
    // The launcher intent for this package, as the home screen would send it, with any extras the
    // test adds.
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.apply(extras)
    return Robolectric.buildActivity(SplashActivityKt::class.java, intent).setup().get()
}

/** Points the app's settings at [backend]: its API and its country lookup. */
fun useBackend(backend: BackendStub) {
    // Only system properties change here; they apply from the next openSplash, whose loadConstants
    // runs after them.
    System.setProperty("robin.base_api_url", backend.baseUrl)
    System.setProperty("robin.country_lookup_url", backend.baseUrl + "/json")
}

/** Gives the device a validated network, so the app sees itself online. */
fun goOnline(app: Context) {
    val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val capabilities = ShadowNetworkCapabilities.newInstance()
    // Here a network counts as online through the validated capability; goOffline sets a
    // capability set with none.
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
}

/** Takes the device's network away, so the app sees itself offline. */
fun goOffline(app: Context) {
    val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
}

/** The SQLite databases open now. */
@Suppress("UNCHECKED_CAST")
fun openDatabases() = (SQLiteDatabase::class.java.getDeclaredMethod("getActiveDatabases").apply { isAccessible = true }
    .invoke(null) as List<SQLiteDatabase>).filter { it.isOpen }.toSet()

/** Makes a call and runs the main looper until its success or error handler has run: the value, or the error. */
fun <T> call(block: ((T) -> Unit, (Throwable?) -> Unit) -> Unit): Result<T> {
    var result: Result<T>? = null
    // A null error becomes a bare Throwable, because Result.failure needs an exception that is not
    // null.
    block({ result = Result.success(it) }, { result = Result.failure(it ?: Throwable()) })
    SplashRoutingTest.idleUntil { result != null }
    // If no handler ran before the deadline, result is still null and this throws.
    return result!!
}

/** Runs [call] and the main looper until it answers. */
fun <T> answer(call: ((T) -> Unit) -> Unit): T {
    var result: T? = null
    // A null value counts as no answer, so the wait runs to the deadline and the next line throws.
    call { result = it }
    SplashRoutingTest.idleUntil { result != null }
    return result!!
}

/** Runs a cart call and the main looper until its callback has an outcome: the object, or the error message. */
fun <T> outcome(call: (CartCallback<T>) -> Unit): Result<T> {
    var result: Result<T>? = null
    call(object : CartCallback<T> {
        override fun onSuccess(`object`: T) { result = Result.success(`object`) }
        override fun onError(errorMessage: String?) { result = Result.failure(Throwable(errorMessage)) }
    })
    SplashRoutingTest.idleUntil { result != null }
    return result!!
}

/** A test class run against the stub backend, started once for the class. */
abstract class BackendTest {
    /**
     * JUnit needs static class hooks, so they sit in a companion marked JvmStatic and delegate to
     * SplashRoutingTest's, giving each subclass one stub for its whole run.
     */
    companion object {
        @BeforeClass @JvmStatic
        fun startBackend() = SplashRoutingTest.startBackend()

        @AfterClass @JvmStatic
        fun stopBackend() = SplashRoutingTest.stopBackend()
    }
}

/** The app's start against the stub backend: MyApplicationKt, then the launcher SplashActivityKt. */
@RunWith(RobolectricTestRunner::class)
class SplashRoutingTest {
    companion object {
        /**
         * Used by every BackendTest subclass and by the helpers here; startBackend sets it before
         * any test of the class runs.
         */
        lateinit var backend: BackendStub

        @BeforeClass @JvmStatic
        fun startBackend() {
            backend = BackendStub().start()
            useBackend(backend)
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.close()

        /** Runs the main looper until [done] holds, while the app's background calls finish. */
        fun idleUntil(done: () -> Boolean) {
            // A ten-second limit; when it passes, the loop just returns and the caller's
            // assertions report what did not happen.
            val deadline = System.currentTimeMillis() + 10_000
            while (!done() && System.currentTimeMillis() < deadline) {
                // Each pass runs the queued main-looper work, then sleeps 20 ms so background
                // threads can post their results.
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
        }
    }

    /**
     * The class name of the activity the splash started, or null if it started none.
     */
    private fun launch(appId: String): String? = startApp(appId).second?.component?.className

    /** Goes online and taps the no internet dialog's retry. */
    private fun retryOnline(splash: SplashActivityKt) {
        // The network must be back before the retry, or the retried check would still find the
        // device offline.
        goOnline(splash.application)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_retry)!!.performClick()
    }

    @Test
    fun firstLaunchWithOnboardingOnOpensOnboarding() {
        assertEquals("com.qualaro.robin.kotlin.ui.onboardingpage.activity.OnBoardingActivity", launch("robin-demo"))
    }

    @Test
    fun firstLaunchWithOnboardingOffOpensHome() {
        assertEquals("com.qualaro.robin.activity.HomeActivity", launch("robin-express"))
    }

    @Test
    fun failingStoreDataOffersRetryThatFetchesAgain() {
        // The store data call for robin-unknown fails, so the splash opens no screen and shows a
        // dialog.
        assertEquals(null, launch("robin-unknown"))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The retry fetches again and fails again, which brings up a new dialog; the wait holds
        // until that dialog replaces the first.
        idleUntil { ShadowDialog.getLatestDialog() !== dialog }
        assertNotSame(dialog, ShadowDialog.getLatestDialog())
    }

    /**
     * The market country that a first launch takes from its country lookup at [lookupUrl]. Offline:
     * online, the store data call's AppUtils.getMarketCountry rewrites it from the locale at once.
     */
    private fun lookedUpMarketCountry(lookupUrl: String): String {
        // Only the lookup URL changes, and the API URL stays on the stub; marketCountry is emptied
        // so the wait below sees the new value.
        System.setProperty("robin.country_lookup_url", lookupUrl)
        AppConfig.marketCountry = ""
        openSplash("robin-express")
        idleUntil { AppConfig.marketCountry.isNotEmpty() }
        // Puts the lookup URL back to the stub's for the tests that follow.
        useBackend(backend)
        return AppConfig.marketCountry
    }

    @Test
    fun firstLaunchTakesTheMarketCountryFromTheLookupOrFallsBack() {
        assertEquals("FR", lookedUpMarketCountry(backend.baseUrl + "/json"))
        // Binding port 0 and then closing the socket gives a free port where nothing listens, so
        // the lookup fails and the app falls back.
        val fallenBack = lookedUpMarketCountry("http://localhost:${ServerSocket(0).use { it.localPort }}/json")
        // updateMarketCountry works out the fallback directly, and the looked-up value must match
        // it.
        AppUtils.updateMarketCountry()
        assertEquals(AppConfig.marketCountry, fallenBack)
    }

    /**
     * The splash of a store with a store switcher page and its page, once shown, with [zipcode]
     * and [country] switched to; [returning]: the switcher was on and its store picked when the
     * splash started (a later start of the running app); [located]: it started offline and has
     * the device's location before the store data comes.
     */
    private fun <T> onSwitcherPage(zipcode: String, country: String, returning: Boolean = false, located: Boolean = false, check: (SplashActivityKt, WebView) -> T): T {
        PreferenceManager.put("GEO LOCATION SWITCHED ZIP CODE", zipcode)
        PreferenceManager.put("GEO LOCATION SWITCHED COUNTRY CODE", country)
        if (returning) {
            // A returning user: the switcher is already on and robin-express is already picked in
            // preferences.
            AppConfig.webViewStoreSwitcherEnabled = true
            PreferenceManager.put("WEB VIEW GEO LOCATION SWITCHED COUNTRY CODE", "robin-express")
        }
        val stores = BackendStub.defaultStores().apply {
            // A stub of its own, with the switcher on and a fixed splash page, leaving the
            // class-wide stub on the default stores.
            getJSONObject("robin-express").getJSONObject("config").put("webViewStoreSwitcherEnabled", true)
                .put("splashWebViewJson", JSONObject().put("html", "<html><body>Pick a store</body></html>"))
        }
        return BackendStub(stores).start().use { switcher ->
            useBackend(switcher)
            try {
                // Without located, startApp goes online and waits until the switcher's WebView is
                // in its container. With located, the splash opens on the device's current
                // network. The private splashJson is then read by reflection until it has the
                // location, and only then does retryOnline go online to fetch the store data.
                val splash = if (!located) startApp("robin-express") { it.binding.wvMultiGeoContainer.childCount > 0 }.first else openSplash("robin-express").also { splash ->
                    val splashJson = SplashActivityKt::class.java.getDeclaredField("splashJson").apply { isAccessible = true }
                    idleUntil { (splashJson.get(splash) as JSONObject).has("latitude") }
                    retryOnline(splash)
                    idleUntil { splash.binding.wvMultiGeoContainer.childCount > 0 }
                }
                check(splash, splash.binding.wvMultiGeoContainer.getChildAt(0) as WebView)
            } finally {
                useBackend(backend)
                AppConfig.webViewStoreSwitcherEnabled = false
                PreferenceManager.getPreferences().edit().clear().commit()
            }
        }
    }

    /** What the store switcher page hears once loaded (see [onSwitcherPage]). */
    private fun pageLoadedScript(zipcode: String, country: String, returning: Boolean = false, located: Boolean = false): String? =
        onSwitcherPage(zipcode, country, returning, located) { _, webView ->
            shadowOf(Looper.getMainLooper()).idle()
            val before = shadowOf(webView).lastEvaluatedJavascript
            // The shadow WebView loads no page, so the client's onPageFinished is called here by
            // hand.
            shadowOf(webView).webViewClient.onPageFinished(webView, null)
            // Compared with the script from before, so an older evaluation is not taken as the
            // answer.
            idleUntil { shadowOf(webView).lastEvaluatedJavascript != before }
            shadowOf(webView).lastEvaluatedJavascript
        }

    @Test
    fun storeSwitcherPageHearsTheSwitchedZipCodeAndCountry() {
        // Zip code "62701" and country "US" go into the JSON with isRefreshEnabled false; with
        // both empty, the page gets an empty object.
        assertEquals("window.onPageLoaded({\"zipcode\":\"62701\",\"countryCode\":\"US\",\"isRefreshEnabled\":false})", pageLoadedScript("62701", "US"))
        assertEquals("window.onPageLoaded({})", pageLoadedScript("", ""))
    }

    @Test
    fun storeSwitcherPageHearsTheDevicesLocationToo() {
        val app = RuntimeEnvironment.getApplication()
        // Fine location is granted and GPS has a last known location, so the splash can read it
        // before the store data arrives.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).apply {
            setLocationEnabled(true)
            setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 39.8; longitude = -89.6 })
        }
        val script = pageLoadedScript("62701", "US", returning = true, located = true)!!
        assertTrue(script, script.contains("\"latitude\":39.8") && script.contains("\"zipcode\":\"62701\""))
    }

    @Test
    fun storeSwitcherAsksForLocationWhenNotGranted() {
        // No location permission is granted, so a returning user's splash asks for fine location;
        // the request is read from the activity's shadow.
        val asked = onSwitcherPage("", "", returning = true) { splash, _ -> shadowOf(splash).lastRequestedPermission?.requestedPermissions?.toList() }
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), asked)
    }

    @Test
    fun aSplashOpenedByAnotherAppShowsOnlyTheStoresOwnSwitcherPage() {
        AppConfig.splashWebViewJson = JSONObject().put("html", "<html><body>Pick a store</body></html>")
        try {
            // Extras as another app would send them: source "home" and an htmlValue page of its
            // own.
            val splash = openSplash("robin-express") { putExtra("source", "home").putExtra("htmlValue", "<html><body>Someone else's page</body></html>") }
            val webView = splash.binding.wvMultiGeoContainer.getChildAt(0) as WebView
            assertEquals("<html><body>Pick a store</body></html>", shadowOf(webView).lastLoadDataWithBaseURL.data)
        } finally {
            // Reset even on failure, because AppConfig is static.
            AppConfig.splashWebViewJson = JSONObject()
        }
    }

    @Test
    fun installReferrerConnectionEndsWhenTheServiceIsMissing() {
        val splash = startApp("robin-express").first
        // referrerClient and its clientState are private, so both are read by reflection.
        val client = SplashActivityKt::class.java.getDeclaredField("referrerClient").apply { isAccessible = true }.get(splash)
        // InstallReferrerClientImpl's states: 0 disconnected, 1 connecting, 2 connected, 3 closed.
        assertEquals(3, client.javaClass.getDeclaredField("clientState").apply { isAccessible = true }.getInt(client))
    }

    @Test
    fun aDeferredAppLinkWaitsForTheStoreData() {
        val splash = openSplash("robin-express")
        // handleAppLinkData is private and takes AppLinkData, so it is called by reflection, the
        // way the SDK's callback would call it.
        val handle = SplashActivityKt::class.java.getDeclaredMethod("handleAppLinkData", AppLinkData::class.java).apply { isAccessible = true }
        // The SDK answers on a thread of its own.
        Thread { handle.invoke(splash, AppLinkData(Uri.parse("https://robin-express.shop.example/collections/all"))) }.apply { start() }.join()
        shadowOf(Looper.getMainLooper()).idle()
        // Opened without going online, the splash has no store data yet, so the link opens
        // nothing.
        assertNull(shadowOf(splash.application).peekNextStartedActivity())
        // Once online, the retry loads the store data and the waiting link routes to the
        // collection's product list.
        retryOnline(splash)
        idleUntil { shadowOf(splash.application).peekNextStartedActivity() != null }
        assertEquals("com.qualaro.robin.kotlin.ui.productlist.activity.ProductListActivity", shadowOf(splash.application).nextStartedActivity.component?.className)
    }

    @Test
    fun tokenRefreshStoresTheNewToken() {
        // Loads robin-demo's constants directly; no splash is opened.
        System.setProperty("robin.app_id", "robin-demo")
        val app = RuntimeEnvironment.getApplication()
        AppConstants.loadConstants(app)
        val viewModel = RefreshTokenViewModelFactory(app).create(RefreshTokenViewModel::class.java)
        var refreshed = false
        viewModel.refreshToken(object : RefreshTokenCallback {
            override fun onTokenRefreshed() { refreshed = true }
            override fun onRefreshFailed() {}
        })
        idleUntil { refreshed }
        // The refreshed storefront token is the value the stub gives robin-demo.
        assertEquals("demo-storefront-token", AppConstants.SHOPIFY_STOREFRONT_ACCESSTOKEN)
        assertTrue(PreferenceManager.getOrDefault("TOKEN_TEXT", "").toString().contains(":"))
    }
}
