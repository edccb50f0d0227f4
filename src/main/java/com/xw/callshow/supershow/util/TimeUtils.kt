/*
 * Formats a second count as zero-padded hours and minutes of the day.
 */
package com.xw.callshow.supershow.util

import java.util.Locale

object TimeUtils {

    /**
     * The time of day of a count of seconds as "HH:mm", whole days dropped, e.g. 30600 gives
     * "08:30".
     */
    fun getFormattedTime(seconds: Int): String {
        // Dropping whole Config.DAY_SECONDS first keeps the hour field within one day.
        val daySeconds = seconds % Config.DAY_SECONDS
        return String.format(Locale.getDefault(), "%02d:%02d", daySeconds / Config.HOUR_SECONDS, daySeconds % Config.HOUR_SECONDS / Config.MINUTE_SECONDS)
    }
}
