package il

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

/** The dispatchers the repositories run their tasks on: a for I/O, b for computation, c for the main thread. */
object a1_2 {
    @JvmStatic fun a(): CoroutineDispatcher = Dispatchers.IO
    @JvmStatic fun b(): CoroutineDispatcher = Dispatchers.Default
    @JvmStatic fun c(): MainCoroutineDispatcher = Dispatchers.Main
}
