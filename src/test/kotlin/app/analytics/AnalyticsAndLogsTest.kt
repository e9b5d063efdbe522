/*
 * Exercises the app's analytics and logging paths against a backend that records what it receives.
 * The areas covered are four view-model analytics calls, the capped on-disk session log and its
 * upload, events stored through the Room logging database and then sent, and the WebEngage
 * tracker's event-name mapping and user identity. Before each test, online() starts the app for
 * the demo store, deletes the log file and points the events endpoint at the current base URL, so
 * log counts start from zero and uploads land in backend.logEvents. Assertions on asynchronous
 * delivery first poll with SplashRoutingTest.idleUntil and only then read the backend's lists.
 */
package app.analytics

import app.network.ApiClientFactory
import app.repository.BlynkAnalyticsRepository
import app.viewmodel.BlynkAnalyticsViewModel
import com.qualaro.engineeringmetrics.EngineeringMetrics
import com.qualaro.logging.database.LoggingDatabase
import com.qualaro.model.AppConstants
import com.qualaro.model.User2
import com.qualaro.robin.kotlin.data.network.BlynkAnalyticsApi
import com.qualaro.robin.kotlin.ui.splash.activity.BackendTest
import com.qualaro.robin.kotlin.ui.splash.activity.SplashRoutingTest
import com.qualaro.robin.kotlin.ui.splash.activity.startApp
import com.qualaro.robin.kotlin.utility.DatadogLogs
import com.qualaro.robin.kotlin.utility.EventsEndpoint
import com.webengage.sdk.android.UserProfile
import com.webengage.sdk.android.WebEngage
import kotlin.concurrent.thread
import logging.LoggingEntity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import webengage.WebEngageTracker

/** Store analytics, the log file and its upload, the logging database and the WebEngage tracker. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsAndLogsTest : BackendTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read through a getter, so each test sees whatever backend instance SplashRoutingTest holds
     * at that moment.
     */
    private val backend get() = SplashRoutingTest.backend

    @Before
    fun online() {
        // Deleting the log file after start-up makes each test's log begin empty; otherwise
        // entries from an earlier test would shift the fifty-entry window the tests check.
        startApp("robin-demo")
        DatadogLogs.getLogFile(app).delete()
        // EventsEndpoint reads the base URL once per process; earlier test classes ran their own stub.
        EventsEndpoint::class.java.getDeclaredField("eventsUrl").apply { isAccessible = true }
            .set(null, AppConstants.BASE_API_URL + "/api/v1/events")
    }

    /** Logs a session for each of [numbers]. */
    private fun logSessions(numbers: IntRange) = numbers.forEach { DatadogLogs.logSession(app, JSONObject().put("n", it)) }

    /**
     * Keeps only entries whose session object carries n, so entries not written by logSessions are
     * skipped; for example [{session:{n:3}}, {other:1}] gives [3].
     */
    private fun sessionNumbers(entries: List<JSONObject>) = entries.mapNotNull { it.optJSONObject("session")?.takeIf { s -> s.has("n") }?.getInt("n") }

    @Test
    fun fourAnalyticsCallsReachTheBackendWithTheirFields() {
        val analytics = BlynkAnalyticsViewModel(
            BlynkAnalyticsRepository.create(app, ApiClientFactory.retrofit.create(BlynkAnalyticsApi::class.java))
        )
        val url = backend.baseUrl + "/analytics/"
        // The failure callbacks append here, and the wait below ends as soon as any call fails, so
        // the test shows the error instead of timing out.
        val failures = mutableListOf<Throwable>()
        analytics.trackAnalytics(url + "event", AnalyticsRequest("c1", "s1", "productViewed", "p1"), {}, { failures.add(it) })
        analytics.trackCheckoutClicked(url + "checkout", AnalyticsCheckoutClickedRequest("c1", "s1", listOf("p1", "p2")), {}, { failures.add(it) })
        analytics.trackMakePayment(url + "payment", AnalyticsMakePaymentRequest("c1", "s1", "o1", 42.5, "EUR"), {}, { failures.add(it) })
        analytics.trackRemoveFromCart(url + "remove", AnalyticsRemoveCartRequest("c1", "s1", "p2", "v2", 1), {}, { failures.add(it) })
        SplashRoutingTest.idleUntil { backend.analytics.size == 4 || failures.isNotEmpty() }
        assertEquals(emptyList<Throwable>(), failures)
        // Maps the last URL segment to the posted JSON body, e.g. ".../analytics/payment" becomes
        // "payment"; if a segment came twice, associate keeps the later body.
        val received = backend.analytics.associate { it.first.substringAfterLast('/') to it.second }
        assertEquals("p1", received.getValue("event").getString("productId"))
        // Compared as strings because JSONArray has no value equality.
        assertEquals(JSONArray(listOf("p1", "p2")).toString(), received.getValue("checkout").getJSONArray("productIds").toString())
        // A delta of 0.0 works because 42.5 is exactly representable as a double.
        assertEquals(42.5, received.getValue("payment").getDouble("amount"), 0.0)
        assertEquals("EUR", received.getValue("payment").getString("currency"))
        assertEquals("v2", received.getValue("remove").getString("variantId"))
        // All four bodies carry the same campaign id, since the set of ids has exactly one
        // element.
        assertEquals(setOf("c1"), backend.analytics.map { it.second.getString("campaignId") }.toSet())
    }

    @Test
    fun logFileKeepsTheNewestFiftyEntries() {
        // The lambda rereads the file on every call, parses it as one JSON array and returns the n
        // values in file order.
        val stored = { JSONArray(DatadogLogs.getLogFile(app).readText()).let { file -> sessionNumbers(List(file.length()) { file.getJSONObject(it) }) } }
        logSessions(1..51)
        // Writing 51 sessions against a cap of fifty drops only the oldest, 1, which leaves 2..51.
        assertEquals((2..51).toList(), stored())
        logSessions(52..61)
        // Ten more sessions push out 2..11, which leaves 12..61, so eviction is oldest-first
        // across separate calls.
        assertEquals((12..61).toList(), stored())
    }

    @Test
    fun sendingDeliversTheLogsInOrderAndEmptiesTheFile() {
        logSessions(1..61)
        DatadogLogs.sendLogs(app)
        // The file is already gone when sendLogs returns, while delivery to the backend finishes
        // later, hence the wait below.
        assertFalse(DatadogLogs.getLogFile(app).exists())
        // Waits for fifty sessions, not sixty-one, so only what the capped file held is uploaded,
        // and in file order, 12..61.
        SplashRoutingTest.idleUntil { sessionNumbers(backend.logEvents.toList()).size == 50 }
        assertEquals((12..61).toList(), sessionNumbers(backend.logEvents.toList()))
    }

    @Test
    fun loggingEventsRoundTripThroughTheDatabaseAndAreSent() {
        val dao = LoggingDatabase.getDatabase(app).eventDao()
        val events = listOf(JSONObject().put("name", "cartOpened"), JSONObject().put("name", "checkoutOpened"))
        var stored = emptyList<LoggingEntity>()
        // Room refuses queries on the main thread.
        thread {
            // Inserts in list order and reads everything back; the check at 102 needs getAll to
            // return rows in that same order.
            events.forEach { dao.insert(LoggingEntity(event = it.toString())) }
            stored = dao.getAll()
        }.join()
        assertEquals(events.map { it.toString() }, stored.map { it.event })
        // Each stored string is parsed back to JSON before sending, so what reaches the backend is
        // the text that went through the database.
        stored.forEach { EngineeringMetrics.sendEvent(JSONObject(it.event)) }
        // Filters on the "Opened" suffix so that any other entries in backend.logEvents are
        // ignored.
        val names = { backend.logEvents.toList().map { it.optString("name") }.filter { it.endsWith("Opened") } }
        SplashRoutingTest.idleUntil { names().size == 2 }
        assertEquals(listOf("cartOpened", "checkoutOpened"), names())
    }

    @Test
    fun webEngageTrackerUsesTheConfigsEventNamesAndIdentifier() {
        // Maps the internal key added_to_cart to the name "Cart Add" and sets email as the
        // identifier type.
        WebEngageTracker.updateEventNames(JSONObject().put("added_to_cart", "Cart Add").put("id_type", "email"))
        WebEngageTracker.trackScreen("Home")
        WebEngageTracker.trackEvent(WebEngageTracker.addedToCartEvent, hashMapOf(WebEngageTracker.productIdKey to "p1"))
        val ada = User2().apply { id = "501"; email = "Ada@Example.com"; firstName = "Ada"; lastName = "Lovelace"; phoneNumber = "+4412345" }
        WebEngageTracker.identifyUser(ada)
        // Phone is not the store's identifier: only the profile's phone changes.
        WebEngageTracker.updatePhoneNumber("+4467890")
        val analytics = WebEngage.get().analytics()
        // Screens are recorded as name-to-data pairs, and trackScreen without data gives null.
        assertEquals("Home" to null, analytics.screens.last())
        assertEquals("Cart Add" to mapOf("Product ID" to "p1"), analytics.events.last())
        // With id_type set to email, the user id is the lowercased email rather than the numeric
        // id.
        assertEquals("ada@example.com", WebEngageTracker.user.userId)
        // The first three profile fields stay null; only the fourth, the phone, holds the updated
        // number.
        assertEquals(UserProfile(null, null, null, "+4467890"), WebEngageTracker.user.profile)
    }
}
