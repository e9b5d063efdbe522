/*
 * Callbacks for a bottom sheet's overlay appearing and the sheet being removed.
 */
package listener

/** Told when a bottom sheet shows its overlay and when it is removed. */
interface BottomSheetStateListener {
    fun overlayStateHandler()
    fun bottomSheetStateRemoveHandler()
}
