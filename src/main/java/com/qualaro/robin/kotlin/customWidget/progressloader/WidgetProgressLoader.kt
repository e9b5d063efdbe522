/*
 * Custom layout that inflates a progress indicator and a text label into itself and shows or hides
 * them. setLoaderShown toggles only the indicator. showStyledLoader first tints both the indicator
 * and the label from the shared colours in AppConstants, then toggles both together, so it
 * reflects whatever those colours hold at the time of the call.
 */
package com.qualaro.robin.kotlin.customWidget.progressloader

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.constraintlayout.widget.ConstraintLayout
import com.qualaro.model.AppConstants
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.utility.ColorValidator
import com.qualaro.utils.ColorUtils
import databinding.ProgressLoaderBinding

class WidgetProgressLoader(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {
    /**
     * With attachToParent set to true, the layout's views become children of this view during
     * construction.
     */
    private var binding: ProgressLoaderBinding =
        ProgressLoaderBinding.inflate(LayoutInflater.from(context), this, true)
    private var rotateAnimation: Animation =
        AnimationUtils.loadAnimation(context, R.anim.icon_rotate)

    /**
     * Leaves the label's visibility and both colours untouched, so an earlier styled call keeps
     * its look.
     */
    fun setLoaderShown(isShow: Boolean) {
        if (isShow) {
            binding.progressIndicator.show()

        } else {
            binding.progressIndicator.hide()
        }
    }

    fun showStyledLoader(isShow: Boolean) {
        // A dark or invalid primary colour switches both the indicator and the text to the buy
        // button colour. A valid, light one is used as it is.
        if (!ColorValidator.isValidHex(AppConstants.PRIMARY_COLOR) || !ColorUtils.isLightColor(Color.parseColor(AppConstants.PRIMARY_COLOR))) {
            val buyButtonColor = Color.parseColor(AppConstants.BUY_BUTTON_COLOR)
            binding.progressIndicator.setIndicatorColor(buyButtonColor)
            binding.loaderText.setTextColor(buyButtonColor)
        } else {
            val primaryColor = Color.parseColor(AppConstants.PRIMARY_COLOR)
            binding.progressIndicator.setIndicatorColor(primaryColor)
            binding.loaderText.setTextColor(primaryColor)
        }
        // The label follows the indicator. GONE takes the label out of the layout instead of
        // leaving an empty space.
        if (isShow) {
            binding.loaderText.visibility = View.VISIBLE
            binding.progressIndicator.show()
        } else {
            binding.loaderText.visibility = View.GONE
            binding.progressIndicator.hide()
        }
    }

}
