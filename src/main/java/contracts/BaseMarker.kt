package contracts

/** A type that marks its implementers; it declares no members. */
interface BaseMarker
