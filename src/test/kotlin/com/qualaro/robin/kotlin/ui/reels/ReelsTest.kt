/*
 * Opens ReelsActivity after robin-demo's start against the class-wide stub and checks its pager of
 * reel pages: which page plays, what each page shows, and the variants sheet its buy button opens.
 * The failure tests set APP_ID to an unknown store so the reels call fails.
 */
package com.qualaro.robin.kotlin.ui.reels

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.TextView
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.qualaro.model.AppConstants
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.integration.backinstock.VariantsBottomSheetFragment
import com.qualaro.robin.kotlin.ui.splash.activity.BackendTest
import com.qualaro.robin.kotlin.ui.splash.activity.SplashRoutingTest
import com.qualaro.robin.kotlin.ui.splash.activity.SplashRoutingTest.Companion.idleUntil
import com.qualaro.robin.kotlin.ui.splash.activity.startApp
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The reels screen of robin-demo's three reels. The PNG goes to target/reels. */
@RunWith(RobolectricTestRunner::class)
class ReelsTest : BackendTest() {
    /** The app's start, on a network that reaches the internet, as the player asks for. */
    private fun start() {
        startApp("robin-demo")
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Adds internet to the capabilities that goOnline set, keeping the validated one.
        shadowOf(connectivity.getNetworkCapabilities(connectivity.activeNetwork)).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    private fun open(): ReelsFragment {
        val activity = Robolectric.buildActivity(ReelsActivity::class.java).setup().get()
        return activity.supportFragmentManager.fragments.single() as ReelsFragment
    }

    /**
     * Page fragments are looked up in the child fragment manager by "f" plus their position; the
     * result is null until that page has been created.
     */
    private fun page(reels: ReelsFragment, position: Int) = reels.childFragmentManager.findFragmentByTag("f$position") as ReelPageFragment?

    private fun playing(page: ReelPageFragment) = page.requireView().findViewById<StyledPlayerView>(R.id.player_view).player!!.playWhenReady

    @Test
    fun showsTheReelsPageByPageAndBuysFromThem() {
        start()
        val reels = open()
        // The first page is resumed once the reels have loaded and the pager has built it.
        idleUntil { page(reels, 0)?.isResumed == true }
        assertEquals(3, reels.pager.adapter!!.itemCount)
        val first = page(reels, 0)!!
        assertEquals("Linen shirt", first.requireView().findViewById<TextView>(R.id.title_text).text)
        assertTrue(playing(first))
        val view = reels.requireActivity().window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/reels/first.png").apply { parentFile?.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        // Jumps without a smooth scroll; the wait below holds until page 1 resumes and page 0
        // pauses.
        reels.pager.setCurrentItem(1, false)
        idleUntil { page(reels, 1)?.isResumed == true && !first.isResumed }
        val second = page(reels, 1)!!
        assertEquals("Straw hat", second.requireView().findViewById<TextView>(R.id.title_text).text)
        assertTrue(playing(second))
        // Only the resumed page plays: leaving a page stops its player.
        assertFalse(playing(first))

        second.requireView().findViewById<TextView>(R.id.buy_button).performClick()
        // The buy button opens its sheet in the page's own child fragment manager, under the tag
        // "Reels".
        idleUntil { second.childFragmentManager.findFragmentByTag("Reels") != null }
        assertTrue(second.childFragmentManager.findFragmentByTag("Reels") is VariantsBottomSheetFragment)
    }

    @Test
    fun aRotationKeepsOneReelsList() {
        startApp("robin-demo")
        // An unknown store makes the reels call fail, so only the fragments are in play, not any
        // loaded pages.
        AppConstants.APP_ID = "no-such-store"
        val activity = Robolectric.buildActivity(ReelsActivity::class.java).setup().recreate().get()
        // After recreate, the restored ReelsFragment is the only one, so the activity does not add
        // a second.
        assertEquals(1, activity.supportFragmentManager.fragments.size)
    }

    @Test
    fun failingReelsCallShowsAnError() {
        startApp("robin-demo")
        AppConstants.APP_ID = "no-such-store"
        val reels = open()
        idleUntil { ShadowToast.getLatestToast() != null }
        assertEquals("Could not load the reels", ShadowToast.getTextOfLatestToast())
        assertEquals(0, reels.pager.adapter!!.itemCount)
    }
}
