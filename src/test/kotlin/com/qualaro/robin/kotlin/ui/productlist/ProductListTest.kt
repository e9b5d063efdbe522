/*
 * Opens product lists the way the app does, through RedirectionUtils and then a
 * ProductListActivity built from the started intent, against the class-wide stub that BackendTest
 * starts. Before each test, robin-demo's start loads the store's constants. open then waits for
 * the shimmer to go, which marks the first page as loaded or failed. The remaining tests call
 * SortOptionsProvider and ProductSearcher directly, with no screen.
 */
package com.qualaro.robin.kotlin.ui.productlist

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.DynamicObject
import com.qualaro.robin.kotlin.ui.productlist.activity.ProductListActivity
import com.qualaro.robin.kotlin.ui.productlist.fragment.ProductListFragment
import com.qualaro.robin.kotlin.ui.splash.activity.BackendTest
import com.qualaro.robin.kotlin.ui.splash.activity.SplashRoutingTest
import com.qualaro.robin.kotlin.ui.splash.activity.SplashRoutingTest.Companion.idleUntil
import com.qualaro.robin.kotlin.ui.splash.activity.startApp
import com.qualaro.robin.kotlin.utility.ProductSearcher
import com.qualaro.robin.kotlin.utility.SortOptionsProvider
import com.qualaro.utils.RedirectionUtils
import item.ProductPost
import java.io.File
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The product list of robin-demo's 25-product collection and of searches, as the app opens them.
 * PNGs go to target/productlist (surefire runs all tests in native graphics mode).
 */
@RunWith(RobolectricTestRunner::class)
class ProductListTest : BackendTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun online() {
        // Runs before every test, so each one starts from robin-demo's loaded constants;
        // failingListStopsTheShimmer changes BASE_API_URL after this.
        startApp("robin-demo")
    }

    /** Opens the list the store target points at, as RedirectionUtils does, and waits for its first page. */
    private fun open(type: String, value: String, source: String = "HomeActivity"): ProductListFragment {
        val target = DynamicObject().apply { this.type = type; this.value = value }
        // The redirect starts the list activity on the application; its intent is read back from
        // the application's shadow and the activity is built from it.
        RedirectionUtils.redirect(null, app, target, source)
        val activity = Robolectric.buildActivity(ProductListActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val fragment = activity.supportFragmentManager.fragments.single() as ProductListFragment
        // The shimmer hides both for a loaded page and for a failed call, so this one wait serves
        // every test.
        idleUntil { fragment.binding.shimmerLayout.visibility == View.GONE }
        return fragment
    }

    private fun names(fragment: ProductListFragment) = fragment.adapter!!.currentList!!.map { (it as ProductPost).product.name }
    private fun prices(fragment: ProductListFragment) = fragment.adapter!!.currentList!!.map { (it as ProductPost).product.sellingPrice }

    private fun png(activity: Activity, name: String) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Draws the decor view as the activity's setup laid it out; there is no measure pass here.
        view.draw(Canvas(bitmap))
        File("target/productlist/$name.png").apply { parentFile?.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun collectionShowsFirstPageThenLoadsTheRestOnScroll() {
        val fragment = open("collection", "all-season")
        // The first page of the 25-product collection holds 10 products.
        assertEquals(10, fragment.adapter!!.itemCount)
        assertEquals("Linen shirt", names(fragment).first())
        png(fragment.requireActivity(), "collection")
        val list = fragment.binding.productRecyclerView
        idleUntil {
            // Each pass scrolls to the current last item, which asks for the next page, until all
            // 25 products have come.
            list.scrollToPosition(fragment.adapter!!.itemCount - 1)
            fragment.adapter!!.itemCount == 25
        }
        // 25 distinct names show that no product was appended twice across pages.
        assertEquals(25, names(fragment).toSet().size)
    }

    @Test
    fun sortOptionReordersByPrice() {
        val fragment = open("collection", "all-season")
        // The first child of the sort and filter bar opens the sort choices as an alert dialog.
        fragment.binding.sortFilterView.getChildAt(0).performClick()
        val titles = SortOptionsProvider().defaultSortOptions().map { it.title }
        // The item is clicked at the index of its title in the default options, since the dialog
        // lists them in that order.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(titles.indexOf("Price - High to Low"))
        // 68.5 is then the highest selling price in the collection, as the descending check over
        // all 25 confirms.
        idleUntil { prices(fragment).firstOrNull() == 68.5f }
        idleUntil {
            fragment.binding.productRecyclerView.scrollToPosition(fragment.adapter!!.itemCount - 1)
            fragment.adapter!!.itemCount == 25
        }
        // Pages loaded after sorting must keep the order too, so the whole list is compared once
        // it is complete.
        assertEquals(prices(fragment).sortedDescending(), prices(fragment))
    }

    @Test
    fun searchListsTheProductsHoldingTheWord() {
        val fragment = open("search", "canvas", "SearchActivity")
        // "canvas" matches the two products whose names hold the word, in the stub's order.
        assertEquals(listOf("Canvas tote", "Canvas sneakers"), names(fragment))
        png(fragment.requireActivity(), "search")
    }

    @Test
    fun searchWithoutResultsShowsNoProductsFound() {
        val fragment = open("search", "umbrella", "SearchActivity")
        assertEquals(0, fragment.adapter!!.itemCount)
        assertEquals(View.VISIBLE, fragment.binding.savedSearchView.visibility)
        assertEquals("No products found", (fragment.binding.savedSearchView.getChildAt(0) as TextView).text.toString())
        // Sorting and filtering are hidden when there is nothing to sort.
        assertEquals(View.GONE, fragment.binding.sortFilterView.visibility)
    }

    @Test
    fun failingListStopsTheShimmer() {
        // Points the API at port 1 on the loopback address, where the list calls are expected to
        // fail to connect.
        AppConstants.BASE_API_URL = "http://127.0.0.1:1/"
        val fragment = open("collection", "all-season")
        assertEquals(View.GONE, fragment.binding.shimmerLayout.visibility)
        assertEquals(0, fragment.adapter!!.itemCount)
    }

    @Test
    fun sortOptionsAreTheStoresOrTheDefaults() {
        AppConfig.addonConfigJson = JSONObject()
        // With no sort config, the four default aliases come back in this order.
        assertEquals(listOf("recent", "pricea", "priced", "relevance"), SortOptionsProvider().loadSortOptions("301", null).map { it.alias })
        AppConfig.addonConfigJson = JSONObject("""{"sort": {"values": [{"alias": "pricea", "title": "Cheapest"}], "qvalues": [{"alias": "relevance", "title": "Best match"}]}}""")
        // A collection id selects the store's "values"; a null id, as for a search, selects
        // "qvalues".
        assertEquals(listOf("pricea"), SortOptionsProvider().loadSortOptions("301", null).map { it.alias })
        assertEquals(listOf("relevance"), SortOptionsProvider().loadSortOptions(null, null).map { it.alias })
    }

    @Test
    fun suggestionsAnswerOnlyTheLastQueryTyped() {
        val answers = mutableListOf<JSONObject>()
        val searcher = ProductSearcher { answers.add(it) }
        // Three queries typed in quick succession; only "canvas sn" may get an answer.
        searcher.search("ca")
        searcher.search("canv")
        searcher.search("canvas sn")
        // Moves the looper's clock on by 300 ms so a search held back for that delay can start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        idleUntil { answers.isNotEmpty() }
        // Another 300 ms leaves room for a late answer to an earlier query, which the count of one
        // then rules out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(1, answers.size)
        assertEquals("Canvas sneakers", answers.single().getJSONArray("products").getJSONObject(0).getString("name"))
        assertEquals(1, answers.single().getJSONArray("products").length())
    }
}
