package common

/**
 * Two values passed together, e.g. a request's URL and its payload.
 */
class StringPair<A, B>(val first: A, val second: B)
