/*
 * Parses the app's stored date strings with fresh SimpleDateFormat objects in the default zone and
 * locale, then compares them with the current minute or day. Calendar days are counted through UTC
 * day numbers. Weekday, constellation and zodiac names come from table lookups.
 */
package com.xw.callshow.supershow.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

/**
 * Date helpers over the app's unpadded text forms: "yyyy-M-d H:m" (any run of spaces between date
 * and time) and "yyyy-M-d". Months are 1-based. Parsing is lenient, so "0-0-0 0:0" (no end time)
 * gives a date long past instead of an error.
 */
object DateUtils {

    /**
     * Indexed by DAY_OF_WEEK - 1, since Calendar counts Sunday as 1.
     */
    private val weekDays = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")

    private fun parseDateTime(dateTime: String): Date {
        // A new formatter is made per call, since SimpleDateFormat is not thread-safe.
        val format = SimpleDateFormat("yyyy-M-d H:m", Locale.getDefault())
        // Whitespace is collapsed first, so "2024-3-5   8:0" matches the single space in the
        // pattern. parse throws ParseException on unreadable text rather than returning null.
        return format.parse(dateTime.trim().replace(Regex("\\s+"), " "))!!
    }

    private fun parseDate(date: String): Date {
        val format = SimpleDateFormat("yyyy-M-d", Locale.getDefault())
        return format.parse(date.trim())!!
    }

    /**
     * The current moment cut to its minute, since the texts carry no seconds.
     */
    private fun nowMinute(): Date {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.time
    }

    /**
     * Today at midnight.
     */
    private fun today(): Calendar {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar
    }

    /**
     * The day count of a calendar date, free of time of day and daylight saving.
     */
    private fun dayNumber(calendar: Calendar): Long {
        // A UTC calendar has no daylight saving, so every day is exactly 86,400,000 ms and the
        // division gives a whole day count. The date fields themselves come from the caller's own
        // zone.
        val utc = GregorianCalendar(TimeZone.getTimeZone("UTC"))
        utc.clear()
        utc.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        return utc.timeInMillis / (24L * 60 * 60 * 1000)
    }

    /**
     * "周一" to "周日" for a date with a 1-based month.
     */
    fun getWeek(year: Int, month: Int, day: Int): String? {
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.set(year, month - 1, day)
        return weekDays[calendar.get(Calendar.DAY_OF_WEEK) - 1]
    }

    /**
     * The moment dateTime plus seconds (negative seconds go back).
     */
    fun addTime(dateTime: String, seconds: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.time = parseDateTime(dateTime)
        calendar.add(Calendar.SECOND, seconds)
        return calendar.time
    }

    /**
     * Whether dateTime is at or before the current minute.
     */
    fun isBeforeAndEqual(dateTime: String): Boolean {
        return !parseDateTime(dateTime).after(nowMinute())
    }

    /**
     * Whether first is at or before second.
     */
    fun isBeforeAndEqual(first: String, second: String): Boolean {
        return !parseDateTime(first).after(parseDateTime(second))
    }

    /**
     * Whether first is strictly before second.
     */
    fun isBefore(first: String, second: String): Boolean {
        return parseDateTime(first).before(parseDateTime(second))
    }

    /**
     * Whether dateTime is at or after the current minute.
     */
    fun isAfterAndEqual(dateTime: String): Boolean {
        return !parseDateTime(dateTime).before(nowMinute())
    }

    /**
     * Whole minutes gone by since dateTime.
     */
    fun currentDate(dateTime: String): Long {
        // Integer division truncates toward zero, so 90 seconds ago gives 1 and a time in the
        // future gives a negative count.
        return (System.currentTimeMillis() - parseDateTime(dateTime).time) / (60 * 1000)
    }

    /**
     * Calendar days from date1 to date2, negative when date2 comes first.
     */
    fun differentDays(date1: Date, date2: Date): Int {
        val calendar1 = Calendar.getInstance()
        calendar1.time = date1
        val calendar2 = Calendar.getInstance()
        calendar2.time = date2
        // Example: 2024-3-1 23:50 to 2024-3-2 00:10 is 1 day, though the two are only 20 minutes
        // apart.
        return (dayNumber(calendar2) - dayNumber(calendar1)).toInt()
    }

    /**
     * Days from today to the next time the month and day of date ("yyyy-M-d") come round; 0 when
     * that is today.
     */
    fun getBirthDay(date: String): Int {
        val birth = Calendar.getInstance()
        birth.time = parseDate(date)
        val today = today()
        val next = today()
        // Example: with today 2024-12-30 and birth 1990-1-5, this sets 2024-1-5. That is before
        // today, so the year moves to 2025 and the answer is 6.
        next.set(Calendar.MONTH, birth.get(Calendar.MONTH))
        next.set(Calendar.DAY_OF_MONTH, birth.get(Calendar.DAY_OF_MONTH))
        if (next.before(today)) {
            next.add(Calendar.YEAR, 1)
            // Month and day are set again after the year moves. A 2-29 birthday that the lenient
            // Calendar rolled to 2023-3-1 becomes 2024-3-1 after add, and re-setting gives
            // 2024-2-29.
            next.set(Calendar.MONTH, birth.get(Calendar.MONTH))
            next.set(Calendar.DAY_OF_MONTH, birth.get(Calendar.DAY_OF_MONTH))
        }
        return (dayNumber(next) - dayNumber(today)).toInt()
    }

    /**
     * The constellation of a month (1-based) and day, e.g. 3, 25 gives "白羊座".
     */
    fun star(month: Int, day: Int): String {
        val names = arrayOf(
            "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"
        )
        // The first day of the second sign in each month, January to December.
        val firstDays = intArrayOf(20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22)
        // Example: 3, 25 is past firstDays[2] = 21, so names[3] gives 白羊座, while 3, 10 gives
        // names[2], 双鱼座. 12, 25 uses names[12], which is why 摩羯座 is listed twice.
        return if (day < firstDays[month - 1]) names[month - 1] else names[month]
    }

    /**
     * The animal of the Chinese zodiac for a year, e.g. 2024 gives "龙".
     */
    fun chineseZodiac(year: Int): String {
        // The double modulo keeps the index in 0..11 for years before 1900: 1899 gives (-1 + 12) %
        // 12 = 11, 猪.
        val animals = arrayOf("鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪")
        // 1900 was a year of the rat.
        return animals[((year - 1900) % 12 + 12) % 12]
    }

    /**
     * Whether nowTime lies between startTime and endTime, both ends included.
     */
    fun isEffectiveDate(nowTime: Date, startTime: Date, endTime: Date): Boolean {
        return !nowTime.before(startTime) && !nowTime.after(endTime)
    }

    /**
     * Whether date ("yyyy-M-d") is today or earlier.
     */
    fun isBeforeDate(date: String): Boolean {
        // Both sides are midnight of their day, so today itself counts as not after and gives
        // true.
        return !parseDate(date).after(today().time)
    }
}
