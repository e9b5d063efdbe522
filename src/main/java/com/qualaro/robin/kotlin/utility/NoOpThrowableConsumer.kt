/*
 * A reusable error callback that ignores every Throwable it receives.
 */
package com.qualaro.robin.kotlin.utility

object NoOpThrowableConsumer : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        // No-op: swallow error
    }
}
