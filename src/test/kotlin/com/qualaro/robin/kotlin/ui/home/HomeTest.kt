/*
 * Opens robin-express's home through the real splash, against a BackendStub built from an edited
 * copy of the default stores, and then drives the HomeFragment's list. openHome applies change
 * before the stub starts and beforeHome after the splash has routed but before HomeActivity is
 * built. The stub serves from that same stores object, so the second edit shows up in the home
 * page requests. The mapper tests skip the UI and feed widget JSON straight into ListParser and
 * HomeWidgetMapper.
 */
package com.qualaro.robin.kotlin.ui.home

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import api.ListParser
import app.entity.WidgetTimer
import com.qualaro.model.AppConfig
import com.qualaro.robin.R
import com.qualaro.robin.activity.HomeActivity
import com.qualaro.robin.kotlin.data.database.RobinDatabase
import com.qualaro.robin.kotlin.ui.home.fragment.HomeFragment
import com.qualaro.robin.kotlin.ui.splash.activity.SplashRoutingTest.Companion.idleUntil
import com.qualaro.robin.kotlin.ui.splash.activity.startApp
import com.qualaro.robin.kotlin.ui.splash.activity.useBackend
import com.qualaro.robin.kotlin.utility.HomeWidgetMapper
import flags.FlagStore
import java.time.Duration
import kotlin.concurrent.thread
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendStub
import ue.BannerItem
import ue.LinkListItem
import ue.ProductCarouselItem
import ue.ProductGridItem
import ue.SectionTitleItem
import ue.TextItem

/** robin-express's home page as the app opens it: its widgets a page at a time, their timers and a refused page. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Assigned only in openHome, so tests that only map JSON never create it; stop checks
     * isInitialized before closing it.
     */
    private lateinit var backend: BackendStub
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The classes of the first page's five items, in order; the second page adds one LinkListItem.
     */
    private val firstPage = listOf(BannerItem::class, ProductCarouselItem::class, TextItem::class, ProductGridItem::class, SectionTitleItem::class)

    /**
     * Starts the app on robin-express, its store data changed by [change], changes the data again
     * by [beforeHome] and opens the home the splash routes to.
     */
    private fun openHome(change: (JSONObject) -> Unit = {}, beforeHome: (JSONObject) -> Unit = {}): HomeFragment {
        val stores = BackendStub.defaultStores()
        val store = stores.getJSONObject("robin-express").also(change)
        backend = BackendStub(stores).start()
        useBackend(backend)
        val next = startApp("robin-express").second
        beforeHome(store)
        val activity = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        val fragment = activity.supportFragmentManager.fragments.single() as HomeFragment
        // The adapter fills once the first store data page returns, so this waits for at least one
        // item.
        idleUntil { fragment.homeAdapter().itemCount > 0 }
        return fragment
    }

    /**
     * Only store data calls count as page requests; any other calls the app makes to the stub are
     * left out.
     */
    private fun pageRequests() = backend.requests.filter { it.requestURI.path == "/api/v3/storedata" }

    @After
    fun stop() {
        if (::backend.isInitialized) backend.close()
        // One test switches decryption on through the store config, and the value would otherwise
        // stay in the static AppConfig.
        AppConfig.isStoreFrontDecryptionEnabled = false
    }

    @Test
    fun homeShowsTheFirstPageLoadsTheNextAtTheEndAndCountsDownTimedWidgets() {
        var end = ""
        // end is three seconds from now in epoch seconds: if now is 1000 s, the banner's
        // widgetEndtime becomes "1003".
        val fragment = openHome(beforeHome = {
            end = (System.currentTimeMillis() / 1000 + 3).toString()
            it.getJSONArray("homeWidgets").getJSONObject(0).put("widgetEndtime", end)
        })
        val adapter = fragment.homeAdapter()
        assertEquals(firstPage, adapter.currentList!!.map { it::class })
        assertEquals(1, pageRequests().size)

        val list = fragment.requireView().findViewById<RecyclerView>(R.id.home_list)
        // Scrolling to index 4, the last item of the first page, triggers the request for the next
        // page.
        list.scrollToPosition(4)
        idleUntil { adapter.itemCount == 6 }
        assertEquals(LinkListItem::class, adapter.currentList!!.last()::class)
        assertEquals(2, pageRequests().size)

        var timers = emptyList<WidgetTimer>()
        // The lookup runs on a separate thread that is joined before the check, and repeats until
        // the timer row for the "winter-sale" widget has been stored.
        idleUntil { thread { timers = RobinDatabase.getInstance(app).widgetTimer().find("robin-express", "winter-sale") }.join(); timers.isNotEmpty() }
        assertEquals(end, timers.single().value)
        // The banner's timer ticks each second and hides it once its end has passed.
        repeat(4) {
            // With end at now plus 3 s, four passes of one real second put the wall clock at least
            // 4 s on, past the end; each one-second advance of the looper's clock lets the
            // per-second tick run.
            Thread.sleep(1000)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        // Scrolling back to the top gives position 0 a view holder whose visibility can be read.
        list.scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0)!!.itemView.visibility)
    }

    @Test
    fun pageRefusedForWantOfAStorefrontTokenLoadsAgainAfterTheTokenRefresh() {
        // The store turns storefront decryption on, and the stub's storefront devices are cleared
        // after the splash, so the first page request has no accepted token and is refused.
        val fragment = openHome({ it.getJSONObject("config").put("isStoreFrontDecryptionEnabled", true) }) { backend.storefrontDevices.clear() }
        assertEquals(firstPage, fragment.homeAdapter().currentList!!.map { it::class })
        assertEquals(401, pageRequests().first().responseCode)
        assertEquals(200, pageRequests().last().responseCode)
    }

    @Test
    fun mapperMapsEachWidgetTypeOfTheStoreAndLeavesOutUnknownOnes() {
        // A widget with addOnType 99, which the mapper does not know, is appended last; the
        // expected classes show it dropped.
        val widgets = BackendStub.defaultStores().getJSONObject("robin-express").getJSONArray("homeWidgets")
            .put(JSONObject().put("addOnType", 99).put("title", JSONObject().put("name", "Unknown")))
        val items = HomeWidgetMapper.buildHomeWidgets(app, ListParser.parseHomePage(JSONObject().put("widgets", widgets)))
        assertEquals(firstPage + LinkListItem::class, items.map { it::class })
        val carousel = items[1] as ProductCarouselItem
        assertEquals("Best sellers", carousel.sections.single().title)
        assertEquals(listOf("Espresso beans", "Oat milk", "Dark chocolate", "Butter croissant"), carousel.products.map { it.name })
        assertEquals(listOf("page", "url"), (items[5] as LinkListItem).entries.map { it.type })
    }

    @Test
    fun linkListAddsTheLanguageToALinkWithAQueryAsOneMoreParameter() {
        // Both are needed: appendLanguageCode on and a selected language, here "fr".
        AppConfig.appendLanguageCode = true
        FlagStore.write("selected_language", "fr")
        val links = JSONArray().put(JSONObject().put("name", "Sale").put("type", "url").put("value", "https://robin-express.shop.example/search?q=sale"))
        val widget = JSONObject().put("addOnType", 10).put("title", JSONObject().put("name", "Links")).put("data", links)
        val items = HomeWidgetMapper.buildHomeWidgets(app, ListParser.parseHomePage(JSONObject().put("widgets", JSONArray().put(widget))))
        // Reset before asserting, so a failing assert does not leave the flag on for later tests.
        AppConfig.appendLanguageCode = false
        // The link already carries "?q=sale", so the language joins with "&" as "&lang=fr" instead
        // of starting a new query.
        assertEquals("https://robin-express.shop.example/search?q=sale&lang=fr", (items.single() as LinkListItem).entries.single().value)
    }
}
