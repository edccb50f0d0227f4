/*
 * Converts a Gregorian date to Chinese lunar month and day names. It sets the same instant on
 * android.icu ChineseCalendar and maps the resulting fields through three name tables.
 */
package com.xw.callshow.supershow.util

import android.icu.util.ChineseCalendar
import java.util.Calendar

/**
 * Solar to lunar dates through the framework's Chinese calendar.
 */
object CXLunarUtil {

    private val monthNames = arrayOf("正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月")
    private val dayTens = arrayOf("初", "十", "廿", "三")
    private val dayUnits = arrayOf("一", "二", "三", "四", "五", "六", "七", "八", "九", "十")

    /**
     * The lunar month and day of a solar date (1-based month): [0] the month with 月 (a leap month
     * starts with 闰, e.g. "闰四月"), [1] the day, e.g. 2024-2-10 gives ["正月", "初一"].
     */
    fun solarToLunar(year: Int, month: Int, day: Int): Array<String> {
        val solar = Calendar.getInstance()
        solar.clear()
        // Noon keeps the instant away from the midnight edges of the day, so the lunar date read
        // back belongs to the requested solar day.
        solar.set(year, month - 1, day, 12, 0)
        val lunar = ChineseCalendar()
        lunar.timeInMillis = solar.timeInMillis
        val lunarMonth = lunar.get(ChineseCalendar.MONTH)
        val lunarDay = lunar.get(ChineseCalendar.DAY_OF_MONTH)
        val leap = if (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1) "闰" else ""
        return arrayOf(leap + monthNames[lunarMonth], dayName(lunarDay))
    }

    /**
     * 1 to 30 as 初一 .. 初十, 十一 .. 十九, 二十, 廿一 .. 廿九, 三十.
     */
    private fun dayName(day: Int): String {
        // For 21, dayTens[2] + dayUnits[0] gives 廿一. The values 10, 20 and 30 are matched first
        // because day % 10 - 1 would be -1 for them.
        return when (day) {
            10 -> "初十"
            20 -> "二十"
            30 -> "三十"
            else -> dayTens[day / 10] + dayUnits[day % 10 - 1]
        }
    }
}
