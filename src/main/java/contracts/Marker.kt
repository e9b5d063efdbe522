/*
 * Marker adds no members of its own beyond those inherited from BaseMarker.
 */
package contracts

interface Marker : BaseMarker
