/*
 * Exercises the zipcode and delivery view models against the backend after startApp loads the demo
 * app in each test. One lazily built DeliveryViewModel serves every delivery test. Results come
 * back through call as a Result, and getOrThrow makes a failed request fail the test. JSON bodies
 * are read through the json extension. One test goes through ViewModelProvider instead, to show
 * that clearing a view model's store stops its callback.
 */
package app.viewmodel

import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import app.coupon.StackDiscountRequest
import app.network.ApiClientFactory
import app.payload.CustomDeliveryCheckoutData
import app.payload.CustomDeliveryRequest
import app.payload.RouteProductRequest
import app.payload.ZipcodeValidatorRequestBody
import app.repository.CartRepository
import app.repository.ZipcodeValidatorRepository
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.network.CartApi
import com.qualaro.robin.kotlin.data.network.ZipcodeValidatorApi
import com.qualaro.robin.kotlin.ui.splash.activity.BackendTest
import com.qualaro.robin.kotlin.ui.splash.activity.SplashRoutingTest
import com.qualaro.robin.kotlin.ui.splash.activity.call
import com.qualaro.robin.kotlin.ui.splash.activity.startApp
import okhttp3.ResponseBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** robin-demo's delivery: zipcodes it delivers to, its delivery methods and slots, Route protection and stacked discounts. */
@RunWith(RobolectricTestRunner::class)
class DeliveryAndZipcodeTest : BackendTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so the repository and Retrofit API are built on first use inside a test, after
     * online() has started the app.
     */
    private val delivery by lazy { DeliveryViewModel(CartRepository.create(app, ApiClientFactory.retrofit.create(CartApi::class.java))) }

    @Before
    fun online() {
        startApp("robin-demo")
    }

    /**
     * A ResponseBody can be read only once, so each body gets a single json call.
     */
    private fun ResponseBody.json() = JSONObject(string())

    @Test
    fun zipcodeOfADeliveryAreaPassesAndOneOfADisabledAreaIsRefused() {
        val zipcodes = ZipcodeViewModel(ZipcodeValidatorRepository.create(app, ApiClientFactory.retrofit.create(ZipcodeValidatorApi::class.java)))
        // The lambda passes the ok and error callbacks through, and getOrThrow turns an error into
        // a test failure rather than a missing field.
        val valid = { zipcode: String -> call<ResponseBody> { ok, error -> zipcodes.validateZipcode(ZipcodeValidatorRequestBody(zipcode), ok, error) }.getOrThrow().json().getBoolean("valid") }
        // Both answers go into one pair, so a failure shows them together.
        assertEquals(true to false, valid("62701") to valid("69001"))
    }

    @Test
    fun zipcodeCheckOfAClosedScreenAnswersNothing() {
        // A hand-written factory lets ViewModelProvider own each ZipcodeViewModel, so clearing its
        // store calls onCleared as closing a screen would.
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>) = ZipcodeViewModel(ZipcodeValidatorRepository.create(app, ApiClientFactory.retrofit.create(ZipcodeValidatorApi::class.java))) as T
        }
        // The two stores stand for two screens, each holding its own view model.
        val (closed, open) = List(2) { ViewModelStore() }
        val answered = mutableListOf<String>()
        for ((screen, store) in listOf("closed" to closed, "open" to open)) {
            ViewModelProvider(store, factory)[ZipcodeViewModel::class.java].validateZipcode(ZipcodeValidatorRequestBody("62701"), { answered += screen }, { answered += screen })
        }
        // Cleared before either answer is handled, so the closed screen's callback must be
        // dropped.
        closed.clear()
        // Waiting for the open screen's answer shows that the response did arrive.
        SplashRoutingTest.idleUntil { "open" in answered }
        // Runs the main looper a few more times, so a late answer for the closed screen would
        // still be recorded before the check.
        repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertEquals(listOf("open"), answered)
    }

    @Test
    fun customDeliveryIsPricedAndItsCheckoutSlotChecked() {
        // The express method is priced through the same call path; its price is read as a Double
        // with zero tolerance.
        val express = call<ResponseBody> { ok, error -> delivery.submitCustomDelivery(CustomDeliveryRequest("express"), ok, error) }.getOrThrow().json()
        assertEquals(9.5, express.getDouble("price"), 0.0)
        val slot = { data: CustomDeliveryCheckoutData -> call<ResponseBody> { ok, error -> delivery.submitCustomDeliveryCheckout(data, ok, error) }.getOrThrow().json().getBoolean("valid") }
        // Delivery is open on a Monday; the counter pickup has 16:00-18:00 on Mondays, nothing on Tuesdays.
        assertEquals(true, slot(CustomDeliveryCheckoutData("delivery", "2026-12-14")))
        // A counter check carries a time window; a delivery check carries none.
        assertEquals(true, slot(CustomDeliveryCheckoutData("counter", "2026-12-14", "16:00-18:00")))
        // The same window one day later is refused, so validity depends on the day as well as the
        // window.
        assertEquals(false, slot(CustomDeliveryCheckoutData("counter", "2026-12-15", "16:00-18:00")))
    }

    @Test
    fun privateDeliveryListsTheMethodsOfAServiceOption() {
        // The delivery service option lists its methods; prices are Floats, so 4 is compared as
        // 4f.
        val options = call { ok, error -> delivery.fetchPrivateDelivery(AppConstants.APP_ID, "delivery", ok, error) }.getOrThrow()
        assertEquals(listOf("express" to 9.5f, "standard" to 4f), options.methods!!.map { it.name to it.price })
    }

    @Test
    fun routeProtectionAndStackedDiscountsPriceTheCart() {
        var route: Result<ResponseBody>? = null
        // fetchRoute takes a ResponseCallback object instead of two lambdas, so the outcome is
        // stored by hand and waited for.
        delivery.fetchRoute(AppConstants.APP_ID, RouteProductRequest(150f, "USD"), object : ResponseCallback {
            override fun onSuccess(response: ResponseBody) { route = Result.success(response) }
            override fun onError(throwable: Throwable) { route = Result.failure(throwable) }
        })
        // Ends once either callback has set route.
        SplashRoutingTest.idleUntil { route != null }
        assertEquals("3.00", route!!.getOrThrow().json().getString("price"))
        // Of the three codes, the first two apply in order. The unknown third is reported in
        // errorMessage rather than failing the request. From 100 the two applied codes bring the
        // total to 85, and the checkout URL carries them joined by commas.
        val request = StackDiscountRequest("https://robin-demo.shop.example/cart/c/1", 100f, listOf("TAKE10", "FIVEOFF", "NOPE"))
        val discounts = call { ok, error -> delivery.fetchStackDiscount(AppConstants.APP_ID, request, ok, error) }.getOrThrow().data!!
        assertEquals(listOf("TAKE10", "FIVEOFF"), discounts.appliedDiscounts)
        assertEquals(85.0, discounts.totalValue!!, 0.0)
        assertEquals("https://robin-demo.shop.example/cart/c/1?discount=TAKE10,FIVEOFF", discounts.checkoutUrl)
        assertEquals("Unknown discount code NOPE", discounts.errorMessage)
    }
}
