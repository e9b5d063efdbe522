package com.qualaro.robin.kotlin

/**
 * Reports handled throwables through MyApplicationKt.logThrowable (Sentry); nothing is sent unless
 * isLogToServer is true.
 */
object CrashReporter {
    fun logException(e: Throwable, isLogToServer: Boolean) {
        MyApplicationKt.logThrowable(e, isLogToServer)
    }

    // Other names the callers use for logException.
    fun logError(e: Throwable, isLogToServer: Boolean) = logException(e, isLogToServer)
    fun logWarning(e: Throwable, isLogToServer: Boolean) = logException(e, isLogToServer)
    fun reportError(e: Throwable, isLogToServer: Boolean) = logException(e, isLogToServer)
    fun recordException(e: Throwable, isReport: Boolean) = logException(e, isReport)
    fun reportException(e: Throwable, isLogToServer: Boolean) = logException(e, isLogToServer)
}

val crashReporter = CrashReporter

/** The application's companion, under the names callers use for it. */
val appInstance get() = MyApplicationKt
val myApplication get() = MyApplicationKt
val prefs get() = MyApplicationKt
