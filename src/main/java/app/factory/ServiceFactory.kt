/*
 * Companions implement create by casting untyped vararg arguments into a repository's constructor
 * parameters.
 */
package app.factory

/** Builds a repository from the parts its companion checks, in the order it documents. */
abstract class ServiceFactory<T> {
    abstract fun create(vararg args: Any?): T
}
