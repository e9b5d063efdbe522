/*
 * A single shared instance stands for no annotations, and the private constructor stops any other
 * from being made.
 */
package annotations

/** The annotations of a declaration; [EMPTY] is the set without any. */
class Annotations private constructor() {
    companion object {
        val EMPTY = Annotations()
    }
}
