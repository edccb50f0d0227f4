/*
 * Keeps one solar Calendar as the single source of truth and rebuilds the three wheels from it
 * with showDate. When a wheel turns, onPickerChanged reads the three values back into a solar
 * date, through LunarCalendarData in lunar mode. It then stores the date, refreshes the wheels and
 * notifies the listener. The setters only replace the date or the mode and call showDate, without
 * calling the listener.
 */
package com.xw.callshow.supershow.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import calendarkit.common.lunar.core.data.LunarCalendarData
import com.shawnlin.numberpicker.NumberPicker
import java.util.Calendar

/**
 * Date picker view (despite its name, a view placed in the dialogs' layouts): year, month and day
 * wheels side by side, in Gregorian mode (1月…12月, 1日…31日) or lunar mode (正月…腊月 with the leap
 * month, 初一…三十). Whatever the mode, calendarData.calendar is the picked SOLAR date; switching mode
 * keeps the date and only changes how it is shown.
 */
class GregorianLunarCalendarDialog @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Wheel values are the year itself, then the month 1..12 or the lunar month's position, then
     * the day 1..n.
     */
    private val yearPicker = NumberPicker(context)
    private val monthPicker = NumberPicker(context)
    private val dayPicker = NumberPicker(context)

    /**
     * true shows Gregorian wheels; it changes only how solar is shown, never solar itself.
     */
    private var isGregorian = true

    /** The picked solar date. */
    private var solar: Calendar = Calendar.getInstance()

    /** In lunar mode: the months of the shown lunar year. */
    private var lunarMonths: List<LunarCalendarData.LunarMonth> = emptyList()

    private var onDateChangedListener: OnDateChangedListener? = null

    /** The picked date as a solar Calendar (a copy). */
    val calendarData: CalendarData
        get() = CalendarData(solar.clone() as Calendar)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        for (picker in arrayOf(yearPicker, monthPicker, dayPicker)) {
            // Width 0 with weight 1 splits the row into three equal columns.
            addView(picker, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            picker.setOnValueChangedListener { _, _, _ -> onPickerChanged() }
        }
        yearPicker.wrapSelectorWheel = false
        showDate()
    }

    /** Shows the date in Gregorian mode. */
    fun setCalendar(calendar: Calendar) {
        isGregorian = true
        // Cloned so that later changes to the caller's Calendar do not move the picker.
        solar = calendar.clone() as Calendar
        showDate()
    }

    /**
     * Shows the date of data; isGregorian true shows it in Gregorian mode, false in lunar mode.
     */
    fun setCalendarData(data: LunarCalendarData, isGregorian: Boolean) {
        this.isGregorian = isGregorian
        solar = data.calendar.clone() as Calendar
        showDate()
    }

    fun setNumberPickerYearVisibility(visibility: Int) {
        yearPicker.visibility = visibility
    }

    /** Shows the picked date in lunar mode. */
    fun enableLunarCalendar() {
        isGregorian = false
        showDate()
    }

    /** Shows the picked date in Gregorian mode. */
    fun disableLunarCalendar() {
        isGregorian = true
        showDate()
    }

    fun setOnDateChangedListener(listener: OnDateChangedListener) {
        onDateChangedListener = listener
    }

    /**
     * A wheel was turned: the date is read back from the three wheels (a day past the end of the
     * new month becomes its last day), the wheels are refilled and the listener is told.
     */
    private fun onPickerChanged() {
        val year = yearPicker.value
        if (isGregorian) {
            val calendar = solar.clone() as Calendar
            // Day 1 is set first so a month change cannot overflow. From 2024-1-31, picking 2 sets
            // February 2024, whose maximum of 29 then caps the day, giving 2024-2-29.
            calendar.set(Calendar.DAY_OF_MONTH, 1)
            calendar.set(Calendar.YEAR, year)
            calendar.set(Calendar.MONTH, monthPicker.value - 1)
            calendar.set(Calendar.DAY_OF_MONTH, minOf(dayPicker.value, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)))
            solar = calendar
        } else {
            // The month wheel value is a position in this year's list, so a leap month is picked
            // like any other.
            val months = LunarCalendarData.monthsOf(year)
            // The month keeps its place when the year changes; past the end it becomes the last.
            val month = months[minOf(monthPicker.value, months.size) - 1]
            // Caps the day at the month's length, as in the Gregorian branch.
            val day = minOf(dayPicker.value, LunarCalendarData.daysOf(year, month))
            solar = LunarCalendarData.toSolar(year, month, day)
        }
        // Refilled because the new month may have a different day count or, in lunar mode, a
        // different month list.
        showDate()
        // Sends a fresh copy of the date, so the listener cannot change solar.
        onDateChangedListener?.onDateChanged(calendarData)
    }

    /** Fills the three wheels for the current mode and sets them to the picked date. */
    private fun showDate() {
        if (isGregorian) {
            // Years 1900 to 2100 give 201 labels; since min is MIN_YEAR, the wheel value is the
            // year itself.
            setWheel(yearPicker, MIN_YEAR, Array(MAX_YEAR - MIN_YEAR + 1) { "${MIN_YEAR + it}年" }, solar.get(Calendar.YEAR))
            setWheel(monthPicker, 1, Array(12) { "${it + 1}月" }, solar.get(Calendar.MONTH) + 1)
            val days = solar.getActualMaximum(Calendar.DAY_OF_MONTH)
            setWheel(dayPicker, 1, Array(days) { "${it + 1}日" }, solar.get(Calendar.DAY_OF_MONTH))
        } else {
            val lunar = LunarCalendarData(solar)
            lunarMonths = LunarCalendarData.monthsOf(lunar.lunarYear)
            setWheel(yearPicker, MIN_YEAR, Array(MAX_YEAR - MIN_YEAR + 1) { "${MIN_YEAR + it}年" }, lunar.lunarYear)
            // The wheel value is the position in lunarMonths plus one, which onPickerChanged maps
            // back with months[value - 1].
            val monthIndex = lunarMonths.indexOf(LunarCalendarData.LunarMonth(lunar.lunarMonth, lunar.isLeapMonth))
            setWheel(monthPicker, 1, Array(lunarMonths.size) { lunarMonthName(lunarMonths[it]) }, monthIndex + 1)
            val month = lunarMonths[monthIndex]
            val days = LunarCalendarData.daysOf(lunar.lunarYear, month)
            // LUNAR_DAYS[it] labels day it + 1, so a 29-day month stops at 廿九.
            setWheel(dayPicker, 1, Array(days) { LUNAR_DAYS[it] }, lunar.lunarDay)
        }
    }

    /** Refills a wheel only when its labels change, then moves it to value. */
    private fun setWheel(picker: NumberPicker, min: Int, labels: Array<String>, value: Int) {
        val shown = picker.displayedValues
        // Labels are compared first so a turn that keeps the same range does not reset the wheel.
        if (shown == null || !shown.contentEquals(labels) || picker.minValue != min) {
            // Cleared before min and max change, so the old label array never has to match the new
            // range.
            picker.displayedValues = null
            picker.minValue = min
            picker.maxValue = min + labels.size - 1
            picker.displayedValues = labels
        }
        picker.value = value
    }

    private fun lunarMonthName(month: LunarCalendarData.LunarMonth): String {
        return (if (month.isLeap) "闰" else "") + LUNAR_MONTHS[month.month]
    }

    interface OnDateChangedListener {
        fun onDateChanged(calendarData: CalendarData)
    }

    /** calendar: the picked solar date. */
    class CalendarData(val calendar: Calendar)

    companion object {
        private const val MIN_YEAR = 1900
        private const val MAX_YEAR = 2100

        private val LUNAR_MONTHS = arrayOf("正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月")

        private val LUNAR_DAYS = arrayOf(
            "初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
            "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"
        )
    }
}
