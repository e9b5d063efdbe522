/*
 * A reusable response-body callback that does nothing with the body.
 */
package com.qualaro.robin.kotlin.utility

import okhttp3.ResponseBody

object NoOpResponseBodyConsumer : (ResponseBody) -> Unit {
    override fun invoke(body: ResponseBody) {
        // No-op: ignore response body
    }
}
