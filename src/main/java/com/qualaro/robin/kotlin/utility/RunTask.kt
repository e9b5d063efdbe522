/*
 * An extension over CoroutineTask that only supplies defaults and then delegates to execute. The
 * default error handler logs through MyApplicationKt, and onSuccess may be left out.
 */
package com.qualaro.robin.kotlin.utility

import com.qualaro.robin.kotlin.MyApplicationKt

/**
 * Runs the task like CoroutineTask.execute, but a caller that passes no onError still has its
 * failures reported (non-fatal) instead of dropped.
 */
fun <R> CoroutineTask<R>.runTask(
    onError: (Throwable) -> Unit = { error -> MyApplicationKt.logThrowable(error, false) },
    onSuccess: ((R) -> Unit)? = null
) {
    execute(onError, onSuccess)
}
