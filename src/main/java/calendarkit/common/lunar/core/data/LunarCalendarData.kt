/*
 * Converts between solar dates and Chinese lunar dates using ICU's ChineseCalendar. An instance
 * reads the lunar fields of one solar date. The companion builds lunar dates, lists a year's
 * months, counts a month's days and converts back, all through chineseDate, so every path uses the
 * same year offset.
 */
package calendarkit.common.lunar.core.data

import android.icu.util.ChineseCalendar
import java.util.Calendar

/**
 * A solar date seen as a Chinese lunar date, for GregorianLunarCalendarDialog's lunar mode.
 * calendar stays the solar date; lunarYear is numbered like the solar year in which that lunar
 * year begins, lunarMonth is 0-based (0 = 正月) with isLeapMonth for a 闰 month, lunarDay is 1-based.
 */
class LunarCalendarData(val calendar: Calendar) {

    val lunarYear: Int
    val lunarMonth: Int
    val isLeapMonth: Boolean
    val lunarDay: Int

    init {
        val chinese = ChineseCalendar()
        chinese.timeInMillis = calendar.timeInMillis
        // Worked case: a lunar year numbered 2024 is EXTENDED_YEAR 4661 here, since 2024 + 2637 =
        // 4661; chineseDate adds the same offset back.
        lunarYear = chinese.get(ChineseCalendar.EXTENDED_YEAR) - YEAR_OFFSET
        lunarMonth = chinese.get(ChineseCalendar.MONTH)
        // ICU reports the leap flag as 1 or 0, so it is stored as a Boolean.
        isLeapMonth = chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1
        lunarDay = chinese.get(ChineseCalendar.DAY_OF_MONTH)
    }

    /**
     * One month of a lunar year: 0-based month and whether it is the leap month.
     */
    data class LunarMonth(val month: Int, val isLeap: Boolean)

    companion object {
        /** ChineseCalendar's EXTENDED_YEAR minus this gives the solar-numbered lunar year. */
        private const val YEAR_OFFSET = 2637

        /**
         * Every lookup and conversion builds its lunar date here, so the year offset and the leap
         * flag are applied in one place.
         */
        private fun chineseDate(lunarYear: Int, month: LunarMonth, day: Int): ChineseCalendar {
            val chinese = ChineseCalendar()
            // Clearing first drops the current time that ChineseCalendar() starts with, so hours
            // and minutes are zero and toSolar lands on midnight.
            chinese.clear()
            chinese.set(ChineseCalendar.EXTENDED_YEAR, lunarYear + YEAR_OFFSET)
            chinese.set(ChineseCalendar.MONTH, month.month)
            chinese.set(ChineseCalendar.IS_LEAP_MONTH, if (month.isLeap) 1 else 0)
            chinese.set(ChineseCalendar.DAY_OF_MONTH, day)
            return chinese
        }

        /**
         * The months of a lunar year in order, 12 or 13 (with its leap month after the month it
         * repeats).
         */
        fun monthsOf(lunarYear: Int): List<LunarMonth> {
            val months = ArrayList<LunarMonth>()
            // Starts on day 1 of month 0 and steps one month at a time, so a leap month shows up
            // as its own step between its neighbours.
            val chinese = chineseDate(lunarYear, LunarMonth(0, false), 1)
            // The year is read back from the calendar instead of being recomputed, and the loop
            // stops at the first step that changes it, so the list holds 12 or 13 entries.
            val extendedYear = chinese.get(ChineseCalendar.EXTENDED_YEAR)
            while (chinese.get(ChineseCalendar.EXTENDED_YEAR) == extendedYear) {
                months.add(LunarMonth(chinese.get(ChineseCalendar.MONTH), chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1))
                chinese.add(ChineseCalendar.MONTH, 1)
            }
            return months
        }

        /** 29 or 30. */
        fun daysOf(lunarYear: Int, month: LunarMonth): Int {
            // Asks ICU for the real length of that month instead of keeping a table of month
            // lengths.
            return chineseDate(lunarYear, month, 1).getActualMaximum(ChineseCalendar.DAY_OF_MONTH)
        }

        /** The solar date of a lunar date, at midnight. */
        fun toSolar(lunarYear: Int, month: LunarMonth, day: Int): Calendar {
            // Both calendars use the default time zone, so the result is midnight local time on
            // the matching solar day.
            val solar = Calendar.getInstance()
            solar.timeInMillis = chineseDate(lunarYear, month, day).timeInMillis
            return solar
        }
    }
}
