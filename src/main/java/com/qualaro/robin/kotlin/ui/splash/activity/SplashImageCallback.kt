/*
 * Picasso callback for the splash image. On success it keeps the loaded drawable as the global
 * placeholder; on failure it logs the exception.
 */
package com.qualaro.robin.kotlin.ui.splash.activity

import android.widget.ImageView
import com.squareup.picasso.Callback
import com.qualaro.model.AppConfig
import com.qualaro.robin.kotlin.MyApplicationKt

internal class SplashImageCallback(private val view: ImageView) : Callback {
    override fun onSuccess() { AppConfig.globalPlaceholder = view.drawable }
    override fun onError(e: Exception) { MyApplicationKt.logException(e, true) }
}
