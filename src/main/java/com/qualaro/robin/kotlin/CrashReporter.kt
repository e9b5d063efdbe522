/*
 * Adds nothing of its own: the throwable and the flag pass straight through, so what the flag does
 * lies wholly in logThrowable.
 */
package com.qualaro.robin.kotlin

/**
 * Reports handled throwables through MyApplicationKt.logThrowable (Sentry); nothing is sent unless
 * isLogToServer is true.
 */
object CrashReporter {
    fun logException(e: Throwable, isLogToServer: Boolean) {
        MyApplicationKt.logThrowable(e, isLogToServer)
    }
}
