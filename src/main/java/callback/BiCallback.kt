/*
 * As a fun interface, it can be created from a two-argument lambda in Kotlin or Java.
 */
package callback

fun interface BiCallback<A, B, R> {
    operator fun invoke(first: A, second: B): R
}
