/*
 * Turns horizontal fling gestures on a view into a direction callback. onTouch passes every event
 * to a GestureDetector built around SwipeGestureListener, which accepts the down event and judges
 * the fling. In the code shown, only the left-to-right or right-to-left flag is ever true.
 */
package com.qualaro.robin.kotlin.utility

import android.annotation.SuppressLint
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

class TouchSwipeListener(
    private var context: Context?,
    private var onSwipe: (leftToRight: Boolean, rightToLeft: Boolean, topToBottom: Boolean, bottomToTop: Boolean) -> Unit
) : View.OnTouchListener {
    private var gestureDetector: GestureDetector

    init {
        gestureDetector = GestureDetector(context, SwipeGestureListener(onSwipe))
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        // Because onDown returns true, the down event is reported as consumed, so the view's own
        // touch and click handling does not receive it.
        return gestureDetector.onTouchEvent(event)
    }

    private class SwipeGestureListener(
        private var onSwipe: (leftToRight: Boolean, rightToLeft: Boolean, topToBottom: Boolean, bottomToTop: Boolean) -> Unit
    ) : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            // Claiming the down event makes the view keep sending the rest of the gesture, which
            // the detector needs to report a fling.
            return true
        }

        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            var result = false
            try {
                // e1 can be null when the detector never saw the starting down event; no swipe is
                // reported then.
                if (e1 == null) return false
                val diffY = e2.y - e1.y
                val diffX = e2.x - e1.x

                // The horizontal distance must beat the vertical one. For example, dx=150, dy=40
                // and velocityX=500 gives left to right, while dx=-90 is under the threshold and
                // gives nothing.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            // Left to Right
                            onSwipe(true, false, false, false)
                        } else {
                            // Right to Left
                            onSwipe(false, true, false, false)
                        }
                        result = true
                    }
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
            return result
        }

        companion object {
            /**
             * Distance is in pixels and velocity in pixels per second, not scaled by screen
             * density.
             */
            private const val SWIPE_THRESHOLD = 100
            private const val SWIPE_VELOCITY_THRESHOLD = 100
        }
    }
}
