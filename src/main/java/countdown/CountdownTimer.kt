package countdown

/**
 * Countdown values as shown by timers.
 */
class CountdownTimer {

    /** A duration split into whole hours (not wrapped at 24), minutes and seconds. */
    data class TimeParts(val hours: Int, val minutes: Int, val seconds: Int)
}
