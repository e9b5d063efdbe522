/*
 * Runs the rewards, points and wishlist view models for one customer, getting each answer through
 * call and unwrapping the Result. The points test is a sequence in which each step depends on the
 * balance left by the ones before: redeem, read the history, a refused second redemption, earn,
 * then set a birthdate. The wishlist tests add products one at a time and check that syncing
 * leaves no new local database open.
 */
package app.viewmodel

import android.database.sqlite.SQLiteDatabase
import app.network.ApiClientFactory
import app.payload.CartProduct
import app.payload.ProductListRequest
import app.payload.RetrieveStoreCreditRequest
import app.repository.GrowaveRewardsRepository
import app.repository.GrowaveWishlistRepository
import app.repository.RewardsRepository
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.model.response.GrowaveRewardsResponse
import com.qualaro.robin.kotlin.data.model.response.RewardHistoryItem
import com.qualaro.robin.kotlin.data.network.GrowaveRewardsApi
import com.qualaro.robin.kotlin.data.network.GrowaveWishListApi
import com.qualaro.robin.kotlin.data.network.RewardsApi
import com.qualaro.robin.kotlin.ui.splash.activity.BackendTest
import com.qualaro.robin.kotlin.ui.splash.activity.call
import com.qualaro.robin.kotlin.ui.splash.activity.openDatabases
import com.qualaro.robin.kotlin.ui.splash.activity.startApp
import com.qualaro.robin.kotlin.utility.AppUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException

/** The rewards, points and wishlist calls of the robin-demo customer Ada against the stub backend. */
@RunWith(RobolectricTestRunner::class)
class RewardsPointsWishlistTest : BackendTest() {
    /**
     * The customer's email, which the store-credit, points and wishlist calls are keyed on.
     */
    private val ada = "ada@example.com"
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun online() {
        startApp("robin-demo")
    }

    /**
     * Shorthand for creating a Retrofit interface on the shared client.
     */
    private fun <T> api(type: Class<T>): T = ApiClientFactory.retrofit.create(type)

    @Test
    fun rewardHistoryAndStoreCreditsLoad() {
        val rewards = RewardsViewModel(RewardsRepository.create(app, api(RewardsApi::class.java)))
        val history = call { ok, error -> rewards.fetchRewards(AppConstants.APP_ID, "501", ok, error) }.getOrThrow()
        // The balance of 20 is the 30 welcome credit less the 10 spent in the second entry.
        assertEquals(20, history.credits)
        val welcome = "2026-11-02T10:00:00Z"
        // Compared as a whole data class, with the same time in both timestamp fields and the
        // remaining fields at their defaults.
        assertEquals(RewardHistoryItem("501", 30, welcome, welcome, comment = "Welcome credit"), history.data[0])
        assertEquals(-10, history.data[1].credits)
        val request = RetrieveStoreCreditRequest(ada)
        val body = call { ok, error -> rewards.fetchStoreCredits(AppConstants.APP_ID, "501", request, ok, error) }
        // Store credit comes back as a raw body, and its credits must match the history's balance.
        assertEquals(20, JSONObject(body.getOrThrow().string()).getInt("credits"))
    }

    @Test
    fun pointsAreSpentOnRewardsEarnedAndNeverOverdrawn() {
        val points = PointsViewModel(GrowaveRewardsRepository.create(app, api(GrowaveRewardsApi::class.java)))
        val earn = call { ok, error -> points.fetchPoints(ada, ok, error) }.getOrThrow()
        assertEquals(500, earn.points)
        assertEquals(50, earn.rules["review"])
        // Redeeming reward 1 spends 200 points, so the 500 becomes the 300 read from the history
        // below.
        val reward = call { ok, error -> points.redeemReward(1, ada, ok, error) }.getOrThrow()
        val balance = call { ok, error -> points.fetchHistory(ada, ok, error) }.getOrThrow()
        assertEquals(300, balance.points)
        assertEquals(listOf(GrowaveRewardsResponse.Entry("10 off", -200, reward.code)), balance.history)
        // exceptionOrNull keeps the failure so its HTTP status can be checked. The balance is
        // unchanged, as the 350 after earning shows: 300 plus 50.
        val refused = call { ok, error -> points.redeemReward(2, ada, ok, error) }.exceptionOrNull()
        assertEquals(422, (refused as HttpException).code())
        // Earning for a review adds that rule's 50 points, turning 300 into 350.
        assertEquals(350, call { ok, error -> points.redeemPoints(ada, "review", ok, error) }.getOrThrow().points)
        call { ok, error -> points.submitBirthdate(ada, "1990-12-10", ok, error) }.getOrThrow()
        val after = call { ok, error -> points.fetchHistory(ada, ok, error) }.getOrThrow()
        // Setting the birthdate leaves the balance at 350.
        assertEquals(350 to "1990-12-10", after.points to after.birthdate)
    }

    @Test
    fun addedProductsAreInTheWishlist() {
        val wishlist = WishlistViewModel(GrowaveWishlistRepository(api(GrowaveWishListApi::class.java)))
        fun add(productId: String): String {
            // The variant ID is the product ID with a v prefix, one variant per product.
            val product = CartProduct().apply { this.productId = productId; variantId = "v$productId" }
            val request = ProductListRequest().apply { email = ada; appid = "robin-demo"; products = arrayListOf(product) }
            return call { ok, error -> wishlist.addToWishlist(request, ok, error) }.getOrThrow().string()
        }
        add("7001")
        // Each add answers with the whole wishlist, so the second answer holds both products in
        // the order they were added.
        val held = JSONObject(add("7002")).getJSONArray("data")
        val productIds = (0 until held.length()).map { held.getJSONObject(it).getString("productId") }
        assertEquals(listOf("7001", "7002"), productIds)
    }

    @Test
    fun wishlistSyncClosesTheLocalDatabaseItReads() {
        val wishlist = WishlistViewModel(GrowaveWishlistRepository(api(GrowaveWishListApi::class.java)))
        // Snapshot of the databases already open, so only those the sync leaves open are counted.
        val before = openDatabases()
        AppUtils.syncWishlist(app, ada, wishlist)
        assertEquals(emptySet<SQLiteDatabase>(), openDatabases() - before)
    }
}
