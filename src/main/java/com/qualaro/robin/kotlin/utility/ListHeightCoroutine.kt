/*
 * Applies new layout params to a CartListView from any coroutine by moving the change onto the
 * main thread, where views must be touched.
 */
package com.qualaro.robin.kotlin.utility

import android.view.ViewGroup
import com.qualaro.widget.verticallist.cart.CartListView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun listHeightCoroutine(view: CartListView, params: ViewGroup.LayoutParams) {
    withContext(Dispatchers.Main) {
        setLayoutParamsCoroutine(view, params)
    }
}
