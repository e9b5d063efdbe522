/*
 * Feeds TouchSwipeListener a synthetic down, move, up gesture and returns the four direction flags
 * its callback reports.
 */
package com.qualaro.robin.kotlin.utility

import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TouchSwipeListenerTest {
    /** The directions reported for a quick fling from x [fromX] to x [toX], 10 px down. */
    private fun fling(fromX: Float, toX: Float): List<Boolean> {
        var swiped = emptyList<Boolean>()
        val listener = TouchSwipeListener(RuntimeEnvironment.getApplication()) { l, r, t, b -> swiped = listOf(l, r, t, b) }
        // The three events fall at 0, 25 and 50 ms and move linearly from fromX to toX and 10 px
        // down, so the gesture is fast and almost purely horizontal; the view argument is null.
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 0.5f, MotionEvent.ACTION_UP to 1f).forEach { (action, part) ->
            listener.onTouch(null, MotionEvent.obtain(0, (part * 50).toLong(), action, fromX + (toX - fromX) * part, 300f + 10 * part, 0))
        }
        return swiped
    }

    @Test
    fun horizontalFlingsReportTheirOwnDirection() {
        // A rightward fling sets only the first flag and a leftward one only the second.
        assertEquals(listOf(true, false, false, false), fling(100f, 500f))
        assertEquals(listOf(false, true, false, false), fling(500f, 100f))
    }
}
