/*
 * Two checks that each hold back the foreground refresh: the process being younger than ten
 * seconds, or an absence shorter than one whole minute.
 */
package helpers

import android.os.Build
import android.os.Process
import android.os.SystemClock

/**
 * Rules that can hold back the refresh MyApplicationKt would do when the app returns to the
 * foreground (reopening the splash to reload the store).
 */
object AppHelper {

    /** A process younger than this is still in its first launch, which already shows the splash. */
    private const val COLD_START_WINDOW_MS = 10_000L

    /**
     * True when the refresh should not happen:
     * - the process has only just started, so this foreground is the launch itself;
     * - the app was away for under a minute (a permission dialog, payment app or share sheet),
     *   even when the refresh threshold is 0.
     * Both rules hold whatever refreshAfterMinutes is; a longer absence is left to the caller's
     * threshold check.
     */
    fun isRefreshSuppressed(minutesSinceInactive: Long, refreshAfterMinutes: Long): Boolean {
        // The cold start check comes first, so a fresh process is held back whatever its absence.
        if (isColdStart()) return true
        // Whole minutes: an absence of 0 gives true and 1 gives false, which leaves the decision
        // to the caller.
        return minutesSinceInactive < 1
    }

    /** The process start time is known from Android 7.0 on; before that no launch counts as cold. */
    private fun isColdStart(): Boolean {
        // Process.getStartElapsedRealtime exists only from API 24.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return false
        // Both values come from the elapsedRealtime clock, which counts deep sleep, so the
        // difference is the process age.
        val processAgeMs = SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime()
        // An age of 9,999 ms counts as cold and 10,000 ms does not. A negative age is never cold.
        return processAgeMs in 0 until COLD_START_WINDOW_MS
    }
}
