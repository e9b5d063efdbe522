package com.qualaro.robin.kotlin.utility

import java.util.Date

/** Time stamps for the app's log entries. */
object TimeUtils {
    /** Now, as ISO 8601 in UTC, e.g. "2026-12-15T23:46:22.000Z". */
    fun currentTimestampString(): String = AppUtils.isoDateFormatUtc.format(Date())
}
