/*
 * A single-method callback, so callers may pass a lambda for onComplete.
 */
package callbacks

/** Told when the viewer has saved a nickname or skipped it. */
fun interface NameInterface {
    fun onComplete()
}
