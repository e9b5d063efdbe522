/*
 * Shows or hides a view and replaces its layout params with RecyclerView ones, full-width
 * wrap-height when shown, zero size when hidden.
 */
package com.qualaro.robin.kotlin.utility

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

fun View.setViewVisible(isVisible: Boolean) {
    if (isVisible) {
        visibility = View.VISIBLE
        layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    } else {
        visibility = View.GONE
        layoutParams = RecyclerView.LayoutParams(0, 0)
    }
}
