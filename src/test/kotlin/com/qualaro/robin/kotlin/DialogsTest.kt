/*
 * Drives the app's dialogs in a Robolectric activity: the low-code coupons bottom sheet, the
 * rate-app dialog and AppUtils' progress loader. Each test shows a dialog, runs the main looper so
 * posted showing, clicking and dismissing take effect, then reads the outcome through
 * Robolectric's latest-dialog shadows. Stored preferences are wiped after every test, so coupons
 * or rate-dialog state from one test never reach the next.
 */
package com.qualaro.robin.kotlin

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import api.CartCallback
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.data.manager.PreferenceManager
import com.qualaro.robin.kotlin.lowCode.coupon.LowCodeCouponsBottomSheets
import com.qualaro.robin.kotlin.utility.AppUtils
import com.qualaro.robin.kotlin.utility.RateAppDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    /**
     * A new activity for each test, because JUnit makes a fresh instance of the class for every
     * test method.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The app's preferences outlive a test, so each test starts from none. */
    @After
    fun clearPreferences() {
        PreferenceManager.getPreferences().edit().clear().commit()
    }

    @Test
    fun couponsSheetListsTheSavedCouponsAndClosesOnAClick() {
        // The sheet reads its coupons from this preference, a JSON object of code to description,
        // so two rows are expected.
        PreferenceManager.put("low_code_coupons", """{"SAVE10":"10% off","FREESHIP":"Free shipping"}""")
        var chosen: String? = null
        LowCodeCouponsBottomSheets().show(activity, object : CartCallback<String> {
            override fun onSuccess(code: String) { chosen = code }
            override fun onError(errorMessage: String) {}
        })
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        val list = dialog.requireViewById<RecyclerView>(R.id.recycler_view)
        // Reads the rows the RecyclerView has laid out; the assertion below needs both coupons to
        // have a child view.
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        val codes = rows.map { it.requireViewById<TextView>(R.id.tv_coupon_code).text.toString() }
        // Compared as sets, because the order in which the sheet lists the map's entries is not
        // under test.
        assertEquals(setOf("SAVE10", "FREESHIP"), codes.toSet())

        // One click on a row must do three things: hand its code to the callback, copy it to the
        // clipboard and dismiss the sheet.
        rows[0].performClick()
        idle()
        assertEquals(codes[0], chosen)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(codes[0], clipboard.primaryClip!!.getItemAt(0).text)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun couponsSheetRecreatedByARotationClosesInsteadOfCrashing() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        LowCodeCouponsBottomSheets().show(controller.get(), object : CartCallback<String> {
            override fun onSuccess(code: String) {}
            override fun onError(errorMessage: String) {}
        })
        idle()
        // Recreating the activity as a rotation would lets the fragment manager try to restore the
        // sheet; the sheet must be gone by its tag rather than shown again.
        controller.recreate()
        idle()
        assertNull(controller.get().supportFragmentManager.findFragmentByTag("LowCodeCouponsBottomSheets"))
    }

    @Test
    fun rateDialogShowsFromTheSecondLaunchUntilTheUserRates() {
        val rateApp = RateAppDialog()
        // The first call with true shows nothing; the dialog only appears from the second call on.
        rateApp.showIfNeeded(true, activity)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        rateApp.showIfNeeded(true, activity)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(dialog.isShowing)
        // The positive button starts an activity for the market details URI of this app's package,
        // read from the next started intent.
        assertEquals("market://details?id=${activity.packageName}", shadowOf(activity).nextStartedActivity.dataString)

        rateApp.showIfNeeded(true, activity)
        // After rating, a third call shows no new dialog, so the latest one is still the dismissed
        // instance.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun rateDialogComesBackAtTheNextLaunchAfterRemindLater() {
        val rateApp = RateAppDialog()
        repeat(2) { rateApp.showIfNeeded(true, activity) }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The neutral button is the remind-later choice: it closes the dialog without stopping it
        // from coming back.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        idle()
        assertFalse(dialog.isShowing)

        rateApp.showIfNeeded(true, activity)
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog())
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun progressLoaderShowsOverTheNextActivityAfterTheFirstHasFinished() {
        val first = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        AppUtils.showProgressLoader(first.get())
        val firstLoader = ShadowDialog.getLatestDialog()
        // The loader is dismissed and its activity destroyed before the next show, so the second
        // show must build a new dialog on the live activity.
        AppUtils.dismissAlertDialog()
        first.destroy()

        AppUtils.showProgressLoader(activity)
        val loader = ShadowDialog.getLatestDialog()
        assertTrue(loader.isShowing)
        assertNotSame(firstLoader, loader) // not the finished activity's dialog
        AppUtils.dismissAlertDialog()
    }
}
