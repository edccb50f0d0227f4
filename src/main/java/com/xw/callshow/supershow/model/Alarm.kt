package com.xw.callshow.supershow.model

/**
 * A clock alarm as Config's alarm functions read it: days is the weekday bit mask (or
 * Config.TODAY_BIT / TOMORROW_BIT), timeInMinutes the time of day; the delayTime fields make up the
 * repeat interval and the beginDate fields its first moment (month 1-based).
 */
class Alarm(
    val id: Int,
    val days: Int,
    val timeInMinutes: Int,
    val delayTimeMinutes: Int,
    val delayTimeHour: Int,
    val delayTimeDay: Int,
    val delayTimeMonth: Int,
    val beginDateYear: Int,
    val beginDateMonth: Int,
    val beginDateDay: Int,
    val beginDateHour: Int,
    val beginDateMinute: Int
)
