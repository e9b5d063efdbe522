/*
 * Adapts two plain callbacks to a Glide RequestListener, calling onReady when the drawable loads
 * and onFailed when loading fails.
 */
package com.qualaro.robin.kotlin.utility

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class ImageLoadCallbacks(
    private val onReady: () -> Unit,
    private val onFailed: () -> Unit,
) : RequestListener<Drawable> {
    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean,
    ): Boolean {
        onReady.invoke()
        // Returning false from both methods leaves Glide to finish as usual, setting the drawable
        // or the error on the target.
        return false
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean,
    ): Boolean {
        onFailed.invoke()
        return false
    }
}
