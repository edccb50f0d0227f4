/*
 * Checks DateUtils on local-time dates. differentDays counts the calendar days crossed rather than
 * 24-hour spans, and is negative when the first date is later. getWeek turns a year, a 1-based
 * month and a day into a Chinese weekday label. addTime shifts an unpadded date string by a signed
 * number of seconds.
 */
package com.xw.callshow.supershow.util

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar
import java.util.Date

class DateUtilsTest {

    /**
     * The month is 1-based here. clear() first zeroes seconds and milliseconds, so Dates compared
     * with assertEquals match exactly.
     */
    private fun at(y: Int, m: Int, d: Int, h: Int, min: Int): Date =
        Calendar.getInstance().apply { clear(); set(y, m - 1, d, h, min) }.time

    @Test
    fun dayDifferencesCountCalendarDays() {
        assertEquals(2, DateUtils.differentDays(at(2024, 2, 28, 10, 0), at(2024, 3, 1, 9, 0))) // leap day, under 48 h
        assertEquals(1, DateUtils.differentDays(at(2023, 12, 31, 23, 59), at(2024, 1, 1, 0, 1)))
        assertEquals(-1, DateUtils.differentDays(at(2024, 1, 1, 0, 1), at(2023, 12, 31, 23, 59)))
        assertEquals(0, DateUtils.differentDays(at(2024, 3, 5, 0, 0), at(2024, 3, 5, 23, 59)))
        // March 1 of both years are 366 days apart, since Feb 29 2024 lies between them; ending a
        // day earlier gives 365.
        assertEquals(365, DateUtils.differentDays(at(2023, 3, 1, 12, 0), at(2024, 2, 29, 12, 0)))
    }

    @Test
    fun weekDaysAndReminderTimes() {
        assertEquals("周一", DateUtils.getWeek(2024, 1, 1))
        assertEquals("周二", DateUtils.getWeek(2024, 3, 5))
        assertEquals("周四", DateUtils.getWeek(2024, 2, 29))
        assertEquals("周六", DateUtils.getWeek(2030, 11, 2))
        assertEquals("周日", DateUtils.getWeek(2023, 12, 31))
        // a reminder 5 minutes before "2024-3-1  0:2" (unpadded, two spaces) falls on the leap day
        assertEquals(at(2024, 2, 29, 23, 57), DateUtils.addTime("2024-3-1  0:2", -300))
    }
}
