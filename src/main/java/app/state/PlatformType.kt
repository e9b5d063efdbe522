/*
 * Enumerates two platform kinds, BLYNK and DEFAULT.
 */
package app.state

enum class PlatformType {
    BLYNK,
    DEFAULT
}
