/*
 * Wraps one process-wide Picasso instance behind a small builder: with() returns a loader, load()
 * a request and placeholder() an optional resource. into() either hands the work to Picasso or,
 * for a null or blank URL, shows the placeholder at once.
 */
package com.qualaro.utils

import android.content.Context
import android.widget.ImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

/**
 * Loads remote images into views with Picasso:
 * `ImageLoader.with(context).load(url).placeholder(res).into(imageView, callback)`.
 *
 * One Picasso instance, with its memory and disk cache, serves the whole app. A missing or
 * blank URL, which Picasso rejects with an exception, shows the placeholder and reports an
 * error to the callback instead.
 */
class ImageLoader private constructor(private val picasso: Picasso) {

    fun load(url: String?): Request = Request(picasso, url)

    class Request internal constructor(private val picasso: Picasso, private val url: String?) {

        // 0 means no placeholder; Android never assigns 0 as a resource id.
        private var placeholderRes = 0

        /** Shown while loading and when there is nothing to load; a drawable or colour resource. */
        fun placeholder(resId: Int): Request {
            placeholderRes = resId
            return this
        }

        fun into(target: ImageView) {
            into(target, null)
        }

        fun into(target: ImageView, callback: Callback?) {
            val path = url?.trim()
            if (path.isNullOrEmpty()) {
                // Cancelling first stops an earlier request for the same view, such as a recycled
                // list row, from finishing later and replacing the placeholder.
                picasso.cancelRequest(target)
                if (placeholderRes != 0) target.setImageResource(placeholderRes) else target.setImageDrawable(null)
                callback?.onError(IllegalArgumentException("No image URL to load"))
                return
            }
            val request = picasso.load(path)
            if (placeholderRes != 0) request.placeholder(placeholderRes)
            request.into(target, callback)
        }
    }

    companion object {

        @Volatile
        private var shared: Picasso? = null

        @JvmStatic
        fun with(context: Context): ImageLoader {
            val picasso = shared ?: synchronized(this) {
                // The second check runs under the lock, so concurrent first calls build only one
                // instance. The application context keeps the shared instance from holding on to a
                // screen.
                shared ?: Picasso.Builder(context.applicationContext ?: context).build().also { shared = it }
            }
            return ImageLoader(picasso)
        }
    }
}
