/*
 * Wraps an AppCompat image view around a Glide load, so callers pass only a URL and optional
 * request options.
 */
package com.qualaro.image

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/** An image view that loads its picture from a URL. */
class QualaroImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /** Loads the image at [url] into this view, with [options] (a transformation, say) when given. */
    fun loadImage(url: String, options: RequestOptions? = null) {
        // Glide.with(this) ties the request to this view's lifecycle, and each into(this) replaces
        // any earlier load on the same view.
        val request = Glide.with(this).load(url)
        if (options != null) request.apply(options).into(this) else request.into(this)
    }
}
