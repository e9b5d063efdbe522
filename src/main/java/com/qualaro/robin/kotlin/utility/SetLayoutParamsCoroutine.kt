/*
 * Sets the view's layout params and requests a relayout; call it on the main thread.
 */
package com.qualaro.robin.kotlin.utility

import android.view.ViewGroup
import com.qualaro.widget.verticallist.cart.CartListView

suspend fun setLayoutParamsCoroutine(
    view: CartListView,
    params: ViewGroup.LayoutParams,
) {
    view.layoutParams = params
    view.requestLayout()
}
