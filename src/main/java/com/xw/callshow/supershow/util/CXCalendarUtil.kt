/*
 * Reads today's date in the default time zone and turns Calendar's 0-based month into the 1-based
 * month the app uses.
 */
package com.xw.callshow.supershow.util

import java.util.Calendar

object CXCalendarUtil {

    /**
     * Today as [year, month (1-based), day].
     */
    fun getCurrentDate(): IntArray? {
        val calendar = Calendar.getInstance()
        return intArrayOf(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))
    }
}
