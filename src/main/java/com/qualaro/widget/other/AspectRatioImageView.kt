/*
 * Sizes an image view's height from its own width. The normal measure runs first, and then, while
 * isAspectRatioEnabled is true, the height is replaced.
 */
package com.qualaro.widget.other

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** An image view whose height is its width times aspectRatio when isAspectRatioEnabled. */
class AspectRatioImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {
    var isAspectRatioEnabled = false
    var aspectRatio = 1f
        set(value) { field = value; requestLayout() }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The height ignores heightMeasureSpec and is truncated: a width of 300 at ratio 1.5 gives
        // 450. Flipping the flag takes effect only at the next measure pass.
        if (isAspectRatioEnabled) setMeasuredDimension(measuredWidth, (measuredWidth * aspectRatio).toInt())
    }
}
