/*
 * Marks function and property descriptors. Their Kind has only DECLARATION.
 */
package declarations

/** A function or property descriptor; [Kind] tells how it came to be. */
interface CallableDescriptor {
    enum class Kind { DECLARATION }
}
