/*
 * Works out a widget's countdown in milliseconds from start and end times given as epoch-second
 * strings. parseWidgetTime chooses one instant, and remainingMillis measures either to that
 * instant or, when it is the start time, returns zero once it has passed.
 */
package com.qualaro.robin.kotlin.utility

import java.time.Duration
import java.time.Instant
import java.util.Date

class WidgetTimer {

    private var cachedRemaining: Long = 0

    /**
     * Inputs are epoch seconds, so they are multiplied by 1000 to get Date milliseconds.
     */
    private fun toDate(time: Long?): Date? = time?.let { Date(it * 1000) }

    /**
     * Negative when the time is already past.
     */
    private fun millisUntilStart(time: Long): Long {
        val now = Date(System.currentTimeMillis()).toInstant()
        val start = toDate(time)?.toInstant()
        return Duration.between(now, start).toMillis()
    }

    private fun parseWidgetTime(
        widgetStartTime: String?,
        widgetEndTime: String?
    ): Long? = when {
        // Both valid → pick max
        !widgetStartTime.isNullOrEmpty() && !widgetEndTime.isNullOrEmpty() ->
        maxOf(widgetStartTime!!.toLong(), widgetEndTime!!.toLong())
        !widgetEndTime.isNullOrEmpty() -> widgetEndTime!!.toLong()
        !widgetStartTime.isNullOrEmpty() -> widgetStartTime!!.toLong()
        else -> null // no valid time
    }

    private fun millisUntilEnd(time: Long): Long {
        // start is max(now, t) and end is min(now, t), so the difference is |t - now|, e.g. t one
        // minute ahead gives 60000.
        val start = toDate(time)?.toInstant()
            ?.let { maxOf(Date(System.currentTimeMillis()).toInstant(), it) }
        val end = toDate(time)?.toInstant()?.let { minOf(Date(System.currentTimeMillis()).toInstant(), it) }
        return Duration.between(end, start).toMillis()
    }

    fun remainingMillis(
        widgetStarttime: String?,
        widgetEndTime: String?
    ): Long {
        val result = parseWidgetTime(widgetStarttime, widgetEndTime)?.let { time ->
            when {
                /* The chosen time is the start time: once it has passed the timer ends,
                 * otherwise count down to it */
                time == widgetStarttime?.toLongOrNull() ?: 0 -> {
                    if (Date().after(toDate(time))) 0 else millisUntilEnd(time)
                }
                else -> millisUntilStart(time)
            }
        } ?: 0

        // Holds the last value returned.
        cachedRemaining = result
        return result
    }

    /**
     * Expects epoch seconds, like the other helpers.
     */
    fun isFuture(time: Long): Boolean =
        toDate(time)?.after(Date()) == true


}
