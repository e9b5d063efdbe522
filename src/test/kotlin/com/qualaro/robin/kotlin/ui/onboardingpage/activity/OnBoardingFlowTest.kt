/*
 * Runs robin-demo's first launch against a stub backend until the splash opens onboarding, then
 * taps the second language in its list. pickSecondLanguage starts a stub from the given stores,
 * builds OnBoardingActivity from the intent the splash started, and runs check while that stub is
 * still up. The tests then assert one of two outcomes: the stored language, its loaded
 * translations and a started HomeActivity, or the error path when the French translations are
 * missing.
 */
package com.qualaro.robin.kotlin.ui.onboardingpage.activity

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.data.manager.PreferenceManager
import com.qualaro.robin.kotlin.ui.splash.activity.SplashRoutingTest
import com.qualaro.robin.kotlin.ui.splash.activity.startApp
import com.qualaro.robin.kotlin.ui.splash.activity.useBackend
import com.qualaro.utils.TranslationUtils
import flags.FlagStore
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendStub

/** A first launch of robin-demo: the splash opens onboarding, where the shopper picks the second language. */
@RunWith(RobolectricTestRunner::class)
class OnBoardingFlowTest {

    /** PreferenceManager keeps the first test's preferences: the next test must be a first launch again. */
    @After
    fun forgetThePick() {
        PreferenceManager.getPreferences().edit().clear().commit()
    }

    private fun pickSecondLanguage(stores: JSONObject, check: (OnBoardingActivity) -> Unit) =
        BackendStub(stores).start().use { backend ->
            useBackend(backend)
            // startApp's second value is the intent the splash started, which for robin-demo opens
            // onboarding.
            val onboarding = Robolectric.buildActivity(OnBoardingActivity::class.java, startApp("robin-demo").second).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            // Child 1 is the second language row, which is French in the default stores, as the
            // first test's assertions show.
            onboarding.findViewById<RecyclerView>(R.id.languageRecyclerView).getChildAt(1).performClick()
            check(onboarding)
        }

    @Test
    fun pickingTheSecondLanguageStoresItLoadsItsTranslationsAndOpensHome() =
        pickSecondLanguage(BackendStub.defaultStores()) { onboarding ->
            SplashRoutingTest.idleUntil {
                // Waits for both the next activity and the translations, because they can finish
                // in either order.
                shadowOf(onboarding).peekNextStartedActivity() != null && TranslationUtils.translate("xtend_retry", null).isNotEmpty()
            }
            assertEquals("fr", FlagStore.read("selected_language"))
            assertEquals("Réessayer", TranslationUtils.translate("xtend_retry", null))
            assertEquals("com.qualaro.robin.activity.HomeActivity", shadowOf(onboarding).nextStartedActivity.component?.className)
        }

    @Test
    fun aFailingTranslationsCallKeepsTheShopperOnOnboardingWithTheError() {
        // Removing the stub's "fr" translations makes the translations call for the picked
        // language fail.
        val stores = BackendStub.defaultStores().apply { getJSONObject("robin-demo").getJSONObject("translations").remove("fr") }
        pickSecondLanguage(stores) { onboarding ->
            SplashRoutingTest.idleUntil { ShadowToast.getLatestToast() != null }
            assertEquals(onboarding.getString(R.string.network_blocked_by_vpn), ShadowToast.getTextOfLatestToast())
            assertNull(shadowOf(onboarding).peekNextStartedActivity())
            assertFalse(onboarding.isFinishing)
            // No dialog is left showing: the latest one has been closed again.
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
        }
    }
}
