/*
 * Checks the leaflet view model's register-then-update round trip, and that StatusViewModel's
 * LiveData reach their observers in the order values are set. The leaflet test loads the demo
 * app's constants and goes online before building the repository. It reads each answer from one
 * list that both callbacks append to, waiting until the list is non-empty.
 */
package app.viewmodel

import app.model.ScreenState
import app.network.ApiClientFactory
import app.payload.DeviceRegisterRequest
import app.payload.LeafletUpdateRequestBody
import app.repository.LeafletRepository
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.model.response.LeafletResponse
import com.qualaro.robin.kotlin.data.network.LeafletApi
import com.qualaro.robin.kotlin.ui.splash.activity.BackendTest
import com.qualaro.robin.kotlin.ui.splash.activity.SplashRoutingTest
import com.qualaro.robin.kotlin.ui.splash.activity.goOnline
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ViewModelsTest : BackendTest() {
    @Test
    fun leafletDeviceRegistersAndUpdatesOnTheBackend() {
        // Set before loadConstants runs on the next lines.
        System.setProperty("robin.app_id", "robin-demo")
        val app = RuntimeEnvironment.getApplication()
        AppConstants.loadConstants(app)
        goOnline(app)
        val viewModel = LeafletViewModel(LeafletRepository.create(app, ApiClientFactory.retrofit.create(LeafletApi::class.java)))
        val answers = mutableListOf<Any>()

        viewModel.registerLeaflet(DeviceRegisterRequest(fingerprint = "fp-1", language = "en"), { answers += it }, { answers += it })
        SplashRoutingTest.idleUntil { answers.isNotEmpty() }
        // removeAt empties the list, so the next wait ends only on the update's answer.
        val device = answers.removeAt(0) as LeafletResponse
        assertNotNull(device.token)
        assertEquals("en", device.language)

        // The update path is built from the registered device's id and sent with its token.
        viewModel.updateLeaflet(device.token!!, "/api/v1/leaflet/devices/${device.id}", LeafletUpdateRequestBody(language = "fr"), { answers += it }, { answers += it })
        SplashRoutingTest.idleUntil { answers.isNotEmpty() }
        // Only the language changes; every other field must match the registered device.
        assertEquals(device.copy(language = "fr"), answers[0])
    }

    @Test
    fun statusViewModelHoldsTheStateForItsObservers() {
        val viewModel = StatusViewModel()
        val seen = mutableListOf<Any>()
        // observeForever needs no lifecycle owner, and both observers append to one list, so the
        // order across the two LiveData is checked.
        viewModel.loading.observeForever { seen += it }
        viewModel.data.observeForever { seen += it }
        viewModel.loading.value = true
        viewModel.data.value = ScreenState.CONTENT
        viewModel.loading.value = false
        assertEquals(listOf(true, ScreenState.CONTENT, false), seen)
    }
}
