/*
 * Checks the notification features end to end against the stub backend: the list fetched through
 * NotificationViewModel and shown and opened through NotificationAdapter, the in-app messages for
 * a signed-in customer, and a push token's registration with its tracked event. Each test starts
 * the app for robin-demo with startApp and works from the splash activity it returns.
 * notificationsOf serves the first two tests.
 */
package notification

import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.ApiClientFactory
import app.repository.ClientRepository
import app.repository.NotificationRepository
import app.viewmodel.AuthCallback
import app.viewmodel.NotificationViewModel
import app.viewmodel.PushNotificationViewModel
import com.qualaro.model.AppConstants
import com.qualaro.model.Notification
import com.qualaro.model.User2
import com.qualaro.robin.kotlin.data.model.response.LoginResponse
import com.qualaro.robin.kotlin.data.model.response.NotificationResponse
import com.qualaro.robin.kotlin.data.network.ClientApi
import com.qualaro.robin.kotlin.data.network.NotificationApi
import com.qualaro.robin.kotlin.ui.productlist.activity.ProductListActivity
import com.qualaro.robin.kotlin.ui.splash.activity.BackendTest
import com.qualaro.robin.kotlin.ui.splash.activity.SplashActivityKt
import com.qualaro.robin.kotlin.ui.splash.activity.SplashRoutingTest
import com.qualaro.robin.kotlin.ui.splash.activity.answer
import com.qualaro.robin.kotlin.ui.splash.activity.startApp
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rd.DeviceRegistry
import sd.PushEvent
import sd.PushEventTracker

/** The customer's notifications, the in-app message to show and the push events, against the stub backend. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest : BackendTest() {
    /** robin-demo's notifications since 1 December, as NotificationViewModel fetches them. */
    private fun notificationsOf(splash: SplashActivityKt): ArrayList<Notification> {
        val viewModel = NotificationViewModel(NotificationRepository.create(splash, ApiClientFactory.retrofit.create(NotificationApi::class.java)))
        // The it given by answer takes the reply, and answer's result is that
        // NotificationResponse; an error reply fails the test at once.
        val response = answer<NotificationResponse> { viewModel.fetchNotification("2026-12-01T00:00:00Z", AppConstants.APP_ID, it, { error -> fail(error.message) }) }
        // The result is copied into an ArrayList so that a test can remove entries from the very
        // list it hands the adapter.
        return ArrayList(response.notifications)
    }

    @Test
    fun notificationsListNewestFirstAndOpenTheirCollection() {
        val splash = startApp("robin-demo").first
        val notifications = notificationsOf(splash)
        // The stub backend keeps only notifications at or after the since-time and sorts them
        // newest first, so these three must come in this order.
        assertEquals(
            listOf("Free shipping" to "2026-12-14T18:30:00Z", "New arrivals" to "2026-12-12T09:00:00Z", "Summer sale" to "2026-12-10T09:00:00Z"),
            notifications.map { it.title to it.time }
        )

        val adapter = NotificationAdapter(notifications, splash, splash)
        // The holder is built and bound by hand, with no RecyclerView. Position 1 is the middle
        // entry, New arrivals.
        val holder = adapter.onCreateViewHolder(FrameLayout(splash), 0)
        adapter.onBindViewHolder(holder, 1)
        assertEquals("New arrivals", holder.titleView.text.toString())
        holder.cardView.performClick()
        // nextStartedActivity hands out the recorded intents one by one and gives null when none
        // are left, which ends the sequence. single then requires exactly one ProductListActivity
        // among them and ignores any other activity started.
        val opened = generateSequence { shadowOf(splash).nextStartedActivity }
            .single { it.component?.className == ProductListActivity::class.java.name }
        assertEquals("new-arrivals", opened.getStringExtra("handle"))
    }

    @Test
    fun aCardOpensItsOwnEntryAfterAnEarlierOneIsRemoved() {
        val splash = startApp("robin-demo").first
        val notifications = notificationsOf(splash)
        val adapter = NotificationAdapter(notifications, splash, splash)
        val list = RecyclerView(splash).apply { layoutManager = LinearLayoutManager(splash); this.adapter = adapter }
        // Only after a measure and layout does the list create and bind holders for its shown
        // rows. Before that, findViewHolderForAdapterPosition finds none.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 400, 2000)
        val card = list.findViewHolderForAdapterPosition(1) as NotificationAdapter.NotificationViewHolder
        assertEquals("New arrivals", card.titleView.text.toString())
        // The first entry is removed from the adapter's own list and the adapter is told, so New
        // arrivals moves to position 0 and the card is not rebound.
        notifications.removeAt(0)
        adapter.notifyItemRemoved(0)
        // Position 1 now holds Summer sale. A click that used the position kept from binding would
        // open the wrong collection.
        card.cardView.performClick()
        val opened = generateSequence { shadowOf(splash).nextStartedActivity }
            .single { it.component?.className == ProductListActivity::class.java.name }
        assertEquals("new-arrivals", opened.getStringExtra("handle"))
    }

    @Test
    fun inAppMessageHeldForTheCustomerIsFetched() {
        val splash = startApp("robin-demo").first
        // Customer 501 becomes the current user. The stub answers the in-app messages held under
        // the customer id the request carries.
        User2.initCurrentUserForLogin(JSONObject().put("data", JSONObject().put("id", "501")))
        val viewModel = PushNotificationViewModel(ClientRepository.create(splash, ApiClientFactory.retrofit.create(ClientApi::class.java)))
        var messages: LoginResponse? = null
        viewModel.fetchInAppNotification(object : AuthCallback {
            override fun onSuccess(response: LoginResponse) { messages = response }
            override fun onError(error: Throwable) = fail(error.message)
        })
        // The reply comes only through the callback, so the test idles until it has arrived.
        SplashRoutingTest.idleUntil { messages != null }
        val message = messages!!.data.single()
        assertEquals("Your cart misses you" to "summer-sale", message.title to message.data?.value)
        User2.logoutUser()
    }

    @Test
    fun deviceRegistersAndItsPushEventIsStored() {
        startApp("robin-demo")
        // The two calls run in order: the stub refuses an event whose device is not registered
        // under the same app id.
        runBlocking {
            DeviceRegistry.registerToken("token-1")
            PushEventTracker.track(PushEvent("PUSH_NOTIFICATION_CLICKED", "n-42", AppConstants.APP_ID, "token-1"))
        }
        // The stub stores registrations by deviceId, which is token-1 here.
        assertEquals("robin-demo", SplashRoutingTest.backend.devices["token-1"]?.getString("appId"))
        assertEquals("n-42", SplashRoutingTest.backend.events.single().getString("eventValue"))
    }
}
