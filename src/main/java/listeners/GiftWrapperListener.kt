/*
 * Callbacks for the gift-wrap product being added to or removed from the cart.
 */
package listeners

/** Hears the gift-wrap product being added to or removed from the cart. */
interface GiftWrapperListener {
    fun onAdded()
    fun onRemoved()
}
