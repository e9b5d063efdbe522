/*
 * Runs live selling and replay flows against the backend that BackendTest starts: repositories are
 * built on ApiClientFactory's Retrofit instance, and callback-style requests are turned into
 * blocking results through call. Robolectric activities host the adapters, bottom sheets and views
 * under test. Before each test, online() starts the app as robin-demo and clears the wishlist flag
 * and the current user; tests that need the reservation store switch AppConstants.APP_ID
 * themselves. Asynchronous effects, such as analytics events or backend wishlist replies, are
 * awaited by running the looper with idleUntil until a condition holds.
 */
package live

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.ApiClientFactory
import app.repository.BlynkAnalyticsRepository
import app.repository.LiveVideoRepository
import app.repository.ReplayLiveVideoRepository
import app.repository.ReservationRepository
import app.reservation.ReservationCheckoutRequest
import app.reservation.ReservationClaimRequest
import app.viewmodel.BlynkAnalyticsViewModel
import app.viewmodel.ReplayViewModel
import cart.CartChecks
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.Product
import com.qualaro.model.User2
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.manager.PreferenceManager
import com.qualaro.robin.kotlin.data.network.BlynkAnalyticsApi
import com.qualaro.robin.kotlin.data.network.LiveVideoApi
import com.qualaro.robin.kotlin.data.network.ReplayLiveVideoApi
import com.qualaro.robin.kotlin.data.network.ReservationApi
import com.qualaro.robin.kotlin.integration.nickNamesInLiveSellingBottomSheet.NicknameBottomSheetFragment
import com.qualaro.robin.kotlin.ui.splash.activity.BackendTest
import com.qualaro.robin.kotlin.ui.splash.activity.SplashRoutingTest
import com.qualaro.robin.kotlin.ui.splash.activity.SplashRoutingTest.Companion.idleUntil
import com.qualaro.robin.kotlin.ui.splash.activity.call
import com.qualaro.robin.kotlin.ui.splash.activity.goOffline
import com.qualaro.robin.kotlin.ui.splash.activity.startApp
import com.qualaro.robin.kotlin.utility.AppUtils
import com.qualaro.robin.kotlin.utility.CoroutineTask
import com.qualaro.robin.kotlin.utility.LiveVideoUtils
import java.io.File
import java.time.Duration
import live.products.OptionListAdapter
import live.products.ProductListAdapter
import livevideo.ProductOption
import livevideo.ProductVariant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Live selling against the stub backend: robin-demo's live sells, robin-express's takes reservations. The PNG goes to target/live. */
@RunWith(RobolectricTestRunner::class)
class LiveSellingTest : BackendTest() {
    /**
     * Customer email used for backend wishlist and reservation calls.
     */
    private val ada = "ada@example.com"
    private val app get() = RuntimeEnvironment.getApplication()
    private val backend get() = SplashRoutingTest.backend
    private val lives get() = LiveVideoRepository.create(app, ApiClientFactory.retrofit.create(LiveVideoApi::class.java))
    private val replays get() = ReplayViewModel(ReplayLiveVideoRepository.create(app, ApiClientFactory.retrofit.create(ReplayLiveVideoApi::class.java)))
    private val analytics get() = BlynkAnalyticsViewModel(BlynkAnalyticsRepository.create(app, ApiClientFactory.retrofit.create(BlynkAnalyticsApi::class.java)))

    @Before
    fun online() {
        // The flags that follow reset shared singletons that an earlier test may have left set.
        startApp("robin-demo")
        AppConfig.growaveEnabled = false
        User2.currentUser = null
    }

    /**
     * CoroutineTask.execute takes the error callback first and the success callback second, so the
     * two are swapped into call's order; getOrThrow makes a failed request fail the test.
     */
    private fun <T> resultOf(task: CoroutineTask<T>) = call<T> { ok, error -> task.execute(error, ok) }.getOrThrow()

    /**
     * Reads the message TextView inside the latest toast's custom view, because toasts shown with
     * a custom view carry their text there.
     */
    private fun toastText() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.message).text.toString()

    /**
     * Both the live list and the chosen stream are fetched because the adapter takes both, along
     * with the stream's campaign id; onBuy gets the tapped row's position.
     */
    private fun productListOf(activity: AppCompatActivity, liveId: String, onBuy: (Int) -> Unit = {}): ProductListAdapter {
        val list = resultOf(lives.getLiveVideos())
        val stream = resultOf(lives.getLiveVideo(liveId)).data!!
        return ProductListAdapter(stream.products, activity, 0, false, analytics, list, stream.campaignId) { _, position -> onBuy(position) }
    }

    @Test @Config(qualifiers = "w360dp-h640dp")
    fun liveListsItsProductsAndSellsTheChosenSize() {
        // single() also asserts that robin-demo serves exactly one live.
        val live = resultOf(lives.getLiveVideos()).data!!.liveVideos.single()
        val stream = resultOf(lives.getLiveVideo(live.id)).data!!
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var buyTapped = -1
        // The buy callback records the tapped position, so a click can be traced back to its row.
        val products = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); adapter = productListOf(activity, live.id) { buyTapped = it } }
        val shirt = stream.products[0]!!
        var chosen = ""
        val options = OptionListAdapter(activity, false) { name, _, _ -> chosen = name }
        // Each shirt variant becomes one option row carrying its title, price and stock fields, in
        // variant order.
        options.setOptions(shirt.variants!!.map { ProductOption(it!!.title, it.price!!, it.inventoryQuantity, it.inventoryManagement, it.inventoryPolicy) })
        val optionList = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); adapter = options }
        // The three buttons start hidden, so later visibility checks show exactly what the
        // LiveVideoUtils calls turned on.
        val (buy, viewCart, soldOut) = listOf("Buy", "View cart", "Sold out").map { label -> TextView(activity).apply { text = label; visibility = View.GONE } }
        activity.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            listOf(products, optionList, buy, viewCart, soldOut).forEach { addView(it) }
        })
        // The looper is drained so both RecyclerViews lay out and bind their rows before view
        // holders are looked up; without it, findViewHolderForAdapterPosition would find nothing.
        shadowOf(Looper.getMainLooper()).idle()

        val rows = (0..1).map { products.findViewHolderForAdapterPosition(it) as ProductListAdapter.ProductViewHolder }
        assertEquals(listOf("Linen shirt", "Straw hat"), rows.map { it.titleView.text.toString() })
        assertEquals(listOf("$40.00", "$25.00"), rows.map { it.sellingPriceView.text.toString() })
        // Only the first row shows a retail price view; the second row hides it.
        assertEquals(listOf(View.VISIBLE, View.GONE), rows.map { it.retailPriceView.visibility })
        assertEquals("Buy", rows[0].buyNowButton.text.toString())
        // A product whose variants have different prices shows a range with the higher price
        // first; one with a single price shows just that price.
        assertEquals(listOf("$42.00 - $40.00", "$25.00"), stream.products.map { LiveVideoUtils.computePriceRange(it!!) })
        rows[1].buyNowButton.performClick()
        assertEquals(1, buyTapped)

        // The option rows show each variant's stock: 5 of S and none of M.
        assertEquals(listOf("5 left", "0 left"), (0..1).map { (optionList.findViewHolderForAdapterPosition(it) as OptionListAdapter.OptionViewHolder).quantityView.text.toString() })

        // What the live does with a chosen option: show its button, then buy it.
        fun choose(position: Int): Product {
            optionList.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            return LiveVideoUtils.buildSelectedProduct(chosen, shirt, stream.campaignId, {}, { _, _, _ -> }) { canBuy, isSoldOut, _, _ ->
                if (isSoldOut) LiveVideoUtils.showSoldOut(buy, viewCart, soldOut) else if (canBuy) LiveVideoUtils.enableBuyButton(buy, buy, viewCart, soldOut)
            }
        }
        val small = choose(0)
        // S resolves to variant 1101 and, being in stock, shows Buy.
        assertEquals(listOf("S", "1101", View.VISIBLE), listOf(chosen, small.optionString, buy.visibility))
        LiveVideoUtils.addProductToCart(activity, small, false, false, false, activity.layoutInflater) {}
        // The button switches to View cart only once the cart reports the product, as the live
        // does after adding.
        if (CartChecks.isProductInCart(small)) LiveVideoUtils.showViewCart(buy, viewCart, soldOut)
        assertEquals("Added to cart", toastText())
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(buy.visibility, viewCart.visibility))
        // The local cart for product 101 must hold one line: a single unit of S under variant
        // 1101.
        val line = CartChecks.getCartProducts(MyApplicationKt.getInstance().dbHelper!!, "101").single()
        assertEquals(listOf("1101", "S", 1), listOf(line.optionString, line.optionTitle, line.quantity))
        // Idle again so the layout is current, then draw the whole window into a bitmap and save
        // it as a PNG for visual inspection.
        shadowOf(Looper.getMainLooper()).idle()
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/live/products.png").apply { parentFile?.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        // M has no stock, so only the Sold out label may be visible afterwards.
        choose(1)
        assertEquals("M", chosen)
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), listOf(buy, viewCart, soldOut).map { it.visibility })
    }

    @Test
    fun priceRangeOfAProductWithoutVariantsIsItsOwnPriceNotTheLastProductsRange() {
        // Variants priced 40 and 42 give the range with the higher price first.
        val shirt = livevideo.Product(variants = listOf(livevideo.ProductVariant(price = "40.00"), livevideo.ProductVariant(price = "42.00")))
        assertEquals("$42.00 - $40.00", LiveVideoUtils.computePriceRange(shirt))
        // Computed right after the shirt, a product with an empty variant list must fall back to
        // its own selling price, not to the range left from the previous call.
        assertEquals("$30.00", LiveVideoUtils.computePriceRange(livevideo.Product(variants = emptyList(), sellingPrice = "30.00")))
    }

    @Test
    fun heartKeepsTheProductInTheWishlistAndTellsTheLive() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val adapter = productListOf(activity, "live-1")
        // The row is created and bound by hand at position 1, the hat (product 103), with no
        // RecyclerView around it.
        val hat = adapter.onCreateViewHolder(FrameLayout(activity), 0).also { adapter.onBindViewHolder(it, 1) }
        hat.wishlistAnimation.performClick()
        assertTrue(CartChecks.isInWishlist("103", adapter.wishlistHelper))
        assertEquals("Added to your wishlist", ShadowToast.getTextOfLatestToast())
        // The backend keeps analytics as pairs whose second element is the event JSON; this finds
        // the first event about product 103.
        val event = { backend.analytics.map { it.second }.firstOrNull { it.optString("productId") == "103" } }
        // The event is sent asynchronously, so the looper runs until the backend has recorded it.
        idleUntil { event() != null }
        // Hearting a product is reported as an addToCart event carrying this live's campaign id.
        assertEquals(listOf("addToCart", "blynk_mobile_live_video_live-1"), event()!!.let { listOf(it.getString("event"), it.getString("campaignId")) })
        hat.wishlistAnimation.performClick()
        assertFalse(CartChecks.isInWishlist("103", adapter.wishlistHelper))
        assertEquals("Removed from your wishlist", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withGrowaveTheHeartWaitsForTheCustomersWishlistOnTheBackend() {
        // With the flag on and a signed-in customer, the heart goes through the customer's
        // wishlist on the backend.
        AppConfig.growaveEnabled = true
        User2.currentUser = User2().apply { email = ada }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val adapter = productListOf(activity, "live-1")
        val hat = adapter.onCreateViewHolder(FrameLayout(activity), 0).also { adapter.onBindViewHolder(it, 1) }
        hat.wishlistAnimation.performClick()
        // Right after the click, the local wishlist does not yet hold the hat; it appears only
        // once the backend has answered.
        assertFalse(CartChecks.isInWishlist("103", adapter.wishlistHelper))
        idleUntil { CartChecks.isInWishlist("103", adapter.wishlistHelper) }
        assertTrue(CartChecks.isInWishlist("103", adapter.wishlistHelper))
        hat.wishlistAnimation.performClick()
        idleUntil { !CartChecks.isInWishlist("103", adapter.wishlistHelper) }
        assertFalse(CartChecks.isInWishlist("103", adapter.wishlistHelper))
    }

    @Test
    fun withGrowaveTwoQuickHeartsKeepTheirOwnProducts() {
        AppConfig.growaveEnabled = true
        User2.currentUser = User2().apply { email = ada }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val adapter = productListOf(activity, "live-1")
        // Both rows are bound before any click, so the two requests are in flight together.
        val rows = (0..1).map { position -> adapter.onCreateViewHolder(FrameLayout(activity), 0).also { adapter.onBindViewHolder(it, position) } }
        rows.forEach { it.wishlistAnimation.performClick() }
        // Each reply must be applied to its own product; if a reply were applied to the other
        // row's product, one of the two would never show up.
        idleUntil { CartChecks.isInWishlist("101", adapter.wishlistHelper) && CartChecks.isInWishlist("103", adapter.wishlistHelper) }
        assertEquals(listOf(true, true), listOf("101", "103").map { CartChecks.isInWishlist(it, adapter.wishlistHelper) })
    }

    @Test
    fun heartOnAProductWithoutACompareAtPriceKeepsThatProduct() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val stream = resultOf(lives.getLiveVideo("live-1")).data!!
        // The cap has one variant with a price and no compare-at price.
        val cap = livevideo.Product(9, "Cap", "cap", variants = listOf(ProductVariant("9001", "Default Title", price = "10.00")))
        // The cap is appended after the stream's products, so it sits at position 2.
        val adapter = ProductListAdapter(stream.products + cap, activity, 0, false, analytics, resultOf(lives.getLiveVideos()), stream.campaignId) { _, _ -> }
        val rows = listOf(0, 2).map { position -> adapter.onCreateViewHolder(FrameLayout(activity), 0).also { adapter.onBindViewHolder(it, position) } }
        rows.forEach { it.wishlistAnimation.performClick() }
        // Both products are wishlisted straight away, including the one without a compare-at
        // price.
        assertEquals(listOf(true, true), listOf("101", "9").map { CartChecks.isInWishlist(it, adapter.wishlistHelper) })
        // cartItem holds the last hearted product, the cap.
        assertEquals("Cap", adapter.cartItem.name)
    }

    @Test
    fun heartIsFullOnlyForAWishlistedProductOfTheRow() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val adapter = productListOf(activity, "live-1")
        // The row view is set as the activity's content, so the animation view is attached to a
        // window and can load its composition.
        val row = adapter.onCreateViewHolder(FrameLayout(activity), 0).also { activity.setContentView(it.itemView); adapter.onBindViewHolder(it, 1) }
        // Runs the looper for five seconds so any heart animation finishes, then reads its
        // progress: 1 is a full heart, 0 an empty one.
        val heart = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); row.wishlistAnimation.progress }
        // Waits for the animation to load before clicking, so the click has something to animate.
        idleUntil { row.wishlistAnimation.composition != null }
        row.wishlistAnimation.performClick()
        assertEquals(1f, heart())
        // Rebinding the same holder to product 101, which is not wishlisted, must empty the heart;
        // binding it back to the hat must fill it again.
        adapter.onBindViewHolder(row, 0)
        assertEquals(0f, heart())
        adapter.onBindViewHolder(row, 1)
        assertEquals(1f, heart())
        row.wishlistAnimation.performClick()
        assertEquals(0f, heart())
    }

    @Test
    fun buyLabelIsDarkOnALightAccentAndLightOnADarkOne() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val adapter = productListOf(activity, "live-1")
        val row = adapter.onCreateViewHolder(FrameLayout(activity), 0)
        // A white accent must give a black Buy label and a black accent a white one; the same
        // holder is rebound after each change.
        AppConstants.ACCENT_COLOR = "#FFFFFF"
        adapter.onBindViewHolder(row, 0)
        assertEquals(Color.BLACK, row.buyNowButton.currentTextColor)
        AppConstants.ACCENT_COLOR = "#000000"
        adapter.onBindViewHolder(row, 0)
        assertEquals(Color.WHITE, row.buyNowButton.currentTextColor)
    }

    @Test
    fun recycledOptionRowShowsTheStockAgain() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val options = OptionListAdapter(activity, false) { _, _, _ -> }
        // The first option's stock count is hidden and the second shows 5.
        options.setOptions(listOf(ProductOption("Default Title", "25.00", 8, "shopify", "continue"), ProductOption("S", "40.00", 5, "shopify", "deny")))
        val row = options.onCreateViewHolder(FrameLayout(activity), 0).also { options.onBindViewHolder(it, 0) }
        assertEquals(View.INVISIBLE, row.quantityView.visibility)
        // Rebinding the same holder to the second option must make its count visible again, not
        // keep the hidden state from the first bind.
        options.onBindViewHolder(row, 1)
        assertEquals(View.VISIBLE to "5 left", row.quantityView.visibility to row.quantityView.text.toString())
    }

    @Test
    fun nicknameSheetComesBackAfterARotation() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        NicknameBottomSheetFragment { }.show(controller.get().supportFragmentManager, "nickname")
        shadowOf(Looper.getMainLooper()).idle()
        // recreate destroys and rebuilds the activity; the new fragment manager must still hold a
        // NicknameBottomSheetFragment under the "nickname" tag.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(controller.get().supportFragmentManager.findFragmentByTag("nickname") is NicknameBottomSheetFragment)
    }

    @Test
    fun nicknameComesBackToTheCallerAndAnEmptyOneIsRefused() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var completed = 0
        val sheet = NicknameBottomSheetFragment { completed++ }
        sheet.show(activity.supportFragmentManager, "nickname")
        shadowOf(Looper.getMainLooper()).idle()
        // A nickname of only spaces is refused: the callback is not run and a toast asks for a
        // nickname.
        sheet.binding.etNickname.setText("  ")
        sheet.binding.btnSave.performClick()
        assertEquals(0, completed)
        assertEquals("Enter a nickname", ShadowToast.getTextOfLatestToast())
        sheet.binding.etNickname.setText("Ada")
        sheet.binding.btnSave.performClick()
        assertEquals(1, completed)
        // The accepted nickname is saved under the "NICK NAME" preference key.
        assertEquals("Ada", PreferenceManager.getOrDefault("NICK NAME", ""))
        // A new sheet opened later starts with the saved nickname already filled in.
        val again = NicknameBottomSheetFragment { completed++ }
        again.show(activity.supportFragmentManager, "again")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Ada", again.binding.etNickname.text.toString())
    }

    @Test
    fun replaysListNewestFirstAndOneLoadsReadyToSell() {
        // Empty start-time and id arguments ask for the first page, newest replay first.
        val page = call { ok, error -> replays.fetchReplayCollection("summer", "", "", ok, error) }.getOrThrow().data
        assertEquals(listOf("replay-2", "replay-1"), page.map { it.id })
        // Passing a replay's start time and id returns the replays older than it.
        val older = call { ok, error -> replays.fetchReplayCollection("summer", page[0].startTime, page[0].id, ok, error) }.getOrThrow().data
        assertEquals(listOf("replay-1"), older.map { it.id })
        // A replay's campaign id is built from its id.
        assertEquals("blynk_mobile_rewynd_video_replay-1", call { ok, error -> replays.fetchReplayLiveVideo("replay-1", ok, error) }.getOrThrow().campaignId)

        // A store taking reservations: the replay's items are reserved, and a coat sold on when out has the cart's maximum.
        AppConstants.APP_ID = "robin-express"
        // Under robin-express, the campaign id gains a reservation part.
        val replay = call { ok, error -> replays.fetchReplayLiveVideo("replay-7", ok, error) }.getOrThrow()
        assertEquals("blynk_mobile_reservation_rewynd_video_replay-7", replay.campaignId)
        // The first variant reports its stock of 2, and the second reports MAX_CART_QUANTITY.
        assertEquals(listOf(2, AppConstants.MAX_CART_QUANTITY), replay.products!!.single()!!.variants!!.map { it!!.inventoryQuantity })
    }

    @Test
    fun replayAskedForOfflineSaysSo() {
        // With the network off, the replay request fails with the no-connection message instead of
        // reaching the backend.
        goOffline(app)
        assertEquals("NO INTERNET CONNECTION", call { ok, error -> replays.fetchReplayLiveVideo("replay-1", ok, error) }.exceptionOrNull()?.message)
    }

    @Test
    fun replayThumbFollowsTheProgressWithinTheBar() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val bar = DefaultTimeBar(activity, null)
        val thumb = View(activity)
        // The bar is 200 px wide and the thumb 60 px, both at the container's left edge.
        val container = FrameLayout(activity).apply {
            addView(bar, FrameLayout.LayoutParams(200, 20))
            addView(thumb, FrameLayout.LayoutParams(60, 20))
        }
        fun layOut(width: Int) {
            container.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY))
            container.layout(0, 0, width, 40)
        }
        layOut(300)
        // Half of 16 dp is the inset at each end of the bar; at the default density this is 8 px,
        // so 50 of 100 gives 8 + 184 × 0.5 − 30 = 70, centring the thumb on the progress point.
        val half = AppUtils.helpers.dpToPx(16) / 2
        assertEquals((half + (200 - 2 * half) * 0.5f - 30).toInt(), replays.computeThumbPosition(thumb, bar, 50, 100))
        // A total of zero gives 0 rather than dividing by it.
        assertEquals(0, replays.computeThumbPosition(thumb, bar, 50, 0))
        // In a 200 px container at full progress, the formula would give 8 + 184 − 30 = 162,
        // putting the thumb's right edge past the container; the thumb is held at 200 − 60 = 140
        // instead.
        layOut(200)
        assertEquals(200 - 60, replays.computeThumbPosition(thumb, bar, 100, 100))
    }

    @Test
    fun reservationIsMadeInALiveClaimedAndCheckedOut() {
        AppConstants.APP_ID = "robin-express"
        val list = resultOf(lives.getLiveVideos())
        val stream = resultOf(lives.getLiveVideo(list.data!!.liveVideos.single().id)).data!!
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val coat = stream.products.single()!!
        var reserveShown = false
        // Choosing L on the coat makes the third callback flag true, which turns on the reserve
        // button.
        val large = LiveVideoUtils.buildSelectedProduct("L", coat, stream.campaignId, {}, { _, _, _ -> }) { _, _, reserve, _ -> reserveShown = reserve }
        assertTrue(reserveShown)
        var added: Boolean? = null
        // Passing true for the reserve flag, and passing reservationEnable from the live list,
        // sends the coat to the reserved cart; the callback reports true.
        LiveVideoUtils.addProductToCart(activity, large, true, false, list.data!!.reservationEnable, activity.layoutInflater) { added = it }
        assertEquals(true, added)
        assertEquals("Added to your reserved cart", toastText())

        val reservations = ReservationRepository.create(app, ApiClientFactory.retrofit.create(ReservationApi::class.java))
        val url = backend.baseUrl + "/api/v1/reservations"
        // Each claim names the app, customer, campaign and coat, plus the variant and quantity to
        // hold.
        fun claim(variant: String, quantity: Int) = call { ok, error ->
            reservations.claimReservation("$url/claim", ReservationClaimRequest("robin-express", ada, stream.campaignId, large.productID, variant, quantity)).execute(error, ok)
        }
        // Two units of L are held; one more unit is refused.
        claim(large.optionString, 2).getOrThrow()
        assertTrue(claim(large.optionString, 1).isFailure)
        // An XL unit is claimed and then released by its reservation id, so only the two L units
        // remain held.
        val extraLarge = claim("2402", 1).getOrThrow().reservationId!!
        resultOf(reservations.removeReservation("$url/$extraLarge"))
        val held = resultOf(reservations.fetchReservationData(url, "robin-express", ada)).data
        assertEquals(listOf("2401" to 2), held.map { it.variantId to it.quantity })
        val checkout = resultOf(reservations.checkoutReservation("$url/checkout", ReservationCheckoutRequest("robin-express", ada)))
        // Checkout returns a total and a checkout URL on the backend.
        assertEquals(127.0, checkout.totalPrice, 0.0)
        assertTrue(checkout.checkoutUrl!!.startsWith(backend.baseUrl))
        // After checkout, the customer has no reservations left.
        assertEquals(emptyList<Any>(), resultOf(reservations.fetchReservationData(url, "robin-express", ada)).data)
    }

    @Test
    fun reservationTimeReadsInHoursAndMinutes() {
        // The last two fields are read as hours and minutes. A count of 1 takes the singular unit,
        // the minutes keep their leading zero, zero hours leaves only minutes, and all zeros falls
        // back to "00:00".
        assertEquals("2 hrs 30 mins", LiveVideoUtils.formatReservationTime("0:02:30"))
        assertEquals("1 hr 01 min", LiveVideoUtils.formatReservationTime("0:01:01"))
        assertEquals("45 mins", LiveVideoUtils.formatReservationTime("0:00:45"))
        assertEquals("00:00", LiveVideoUtils.formatReservationTime("0:00:00"))
    }
}
