/*
 * Runs a subclass's suspend computation on a background context and passes its result or error to
 * callbacks on a foreground context. Each execute cancels the previous Job before starting a new
 * one, so only one Job is tracked at a time. dispose cancels that Job from outside.
 */
package com.qualaro.robin.kotlin.utility

import com.qualaro.robin.kotlin.CrashReporter
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class CoroutineTask<R>(
        private val backgroundContext: CoroutineContext = Dispatchers.Default,
        private val foregroundContext: CoroutineContext = Dispatchers.Main
) : DisposableHandle {
    companion object

    /**
     * This is replaced on every execute. A cancelled Job cannot start new children, so execute
     * must create a fresh one after dispose.
     */
    private var job : Job = Job()

    protected abstract suspend fun produceResult() : R

    fun execute(onError: (Throwable) -> Unit = {},
                onSuccess: ((R) -> Unit)? = null
    ) {
        dispose()
        job = Job()
        CoroutineScope(backgroundContext + job).launch {
            try {
                val result = withContext(backgroundContext) { produceResult() }
                withContext(foregroundContext) {
                    onSuccess?.invoke(result)
                }
            } catch (e: CancellationException) {
                // Cancellation is only logged, onError is not called for it
                CrashReporter.logException(e, true)
            } catch (e: Throwable) {
                // Other errors reach onError on the foreground context. This includes an error
                // thrown inside onSuccess, because it leaves the withContext block above.
                withContext(foregroundContext) {
                    onError(e)
                }
            }
        }
    }

    /** The other name callers use for [execute]. */
    fun subscribe(onError: (Throwable) -> Unit = {}, onSuccess: ((R) -> Unit)? = null) = execute(onError, onSuccess)

    override fun dispose() {
        job.cancelChildren()
        job.cancel()
    }

}
