/*
 * Sets and cancels system alarm clocks for alarms, schedules, birthdays and commemoration days,
 * and turns weekday bitmasks and durations into display text. Each setup method adds a delay in
 * seconds to the current time and passes AlarmManagerCompat.setAlarmClock two PendingIntents: a
 * broadcast to AlarmReceiver from a per-kind builder, and one shared activity intent that opens
 * MainActivity on the alarm tab. The scheduleNext methods find the next firing from the minutes
 * since midnight, a Monday-first weekday bitmask and begin or end dates. They then call a setup
 * method and return the wait as text. Settings and ids are kept through MmkvUtil properties.
 */
package com.xw.callshow.supershow.util

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.core.app.AlarmManagerCompat

import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.app.CXMyApplication
import com.xw.callshow.supershow.model.Alarm
import com.xw.callshow.supershow.receiver.AlarmReceiver
import com.xw.callshow.supershow.ui.MainActivity
import com.xw.callshow.supershow.ui.commemorate.birthday.bean.Birthday
import com.xw.callshow.supershow.ui.commemorate.commemoration.bean.CommemorationDay
import com.xw.callshow.supershow.ui.commemorate.schedule.bean.RemindSettingBean
import com.xw.callshow.supershow.ui.commemorate.schedule.bean.Schedule

import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.pow

/**
 * Every method reaches system services and resources through CXMyApplication.context.
 */
object Config {

    /**
     * These keys serve as Intent extra names and action strings. SCHEDULE_ID, BIRTHDAY_ID and
     * COMMEMORATION_DAY_ID are also the MmkvUtil keys of the id properties below.
     */
    const val SCHEDULE_ID = "schedule_id"
    const val BIRTHDAY_ID = "birthday_id"
    const val BIRTHDAY_STATE = "birthday_state"
    const val COMMEMORATION_DAY_ID = "commemoration_day_id"
    const val COMMEMORATION_DAY_STATE = "commemoration_day_state"

    const val ALARM_ID = "alarm_id"
    /**
     * Each flag is 2^n, where n is the weekday index counted from Monday as 0. That is the same
     * index as (DAY_OF_WEEK + 5) % 7 used below, so Friday (index 4) is 16.
     */
    const val MONDAY_BIT = 1
    const val TUESDAY_BIT = 2
    const val WEDNESDAY_BIT = 4
    const val THURSDAY_BIT = 8
    const val FRIDAY_BIT = 16
    const val SATURDAY_BIT = 32
    const val SUNDAY_BIT = 64
    /**
     * All seven flags ORed together: 1 + 2 + 4 + 8 + 16 + 32 + 64 = 127.
     */
    const val EVERYDAY_BIT = 127
    /**
     * These negative markers stand for one-shot alarms. Every reader compares them with == before
     * any bit test, because -1 has every bit set and would match each weekday.
     */
    const val TODAY_BIT = -1
    const val TOMORROW_BIT = -2

    /**
     * OPEN_ALARMS_TAB_INTENT_ID is the fixed request code in getOpenAlarmTabIntent, so every clock
     * gets the same show intent.
     */
    const val TIMER_NOTIF_ID = 9999
    const val TIMER_RUNNING_NOTIF_ID = 10000
    const val ALARM_NOTIF_ID = 9998
    const val OPEN_ALARMS_TAB_INTENT_ID = 9996


    /**
     * getOpenAlarmTabIntent puts OPEN_TAB with the value TAB_ALARM into the MainActivity intent.
     */
    const val OPEN_TAB = "open_tab"
    const val TAB_ALARM = 1
    const val TAB_TIMER = 4

    /**
     * Months and years have fixed lengths of 30 and 365 days. For example, MONTH_SECONDS is
     * 2,592,000 and MONTH_MINUTES is 43,200, whatever the calendar month.
     */
    const val MINUTE_SECONDS = 60
    const val HOUR_SECONDS = 60 * MINUTE_SECONDS
    const val DAY_SECONDS = 24 * HOUR_SECONDS
    const val WEEK_SECONDS = 7 * DAY_SECONDS
    const val MONTH_SECONDS = 30 * DAY_SECONDS
    const val YEAR_SECONDS = 365 * DAY_SECONDS

    const val HOUR_MINUTES = 60
    const val DAY_MINUTES = 24 * HOUR_MINUTES
    const val WEEK_MINUTES = 7 * DAY_MINUTES
    const val MONTH_MINUTES = 30 * DAY_MINUTES
    const val YEAR_MINUTES = 365 * DAY_MINUTES

    /**
     * dayBits[i] equals 2^i and weekDays[i] is its label, so the two lists must keep the same
     * Monday-first order.
     */
    val dayBits = arrayListOf(MONDAY_BIT, TUESDAY_BIT, WEDNESDAY_BIT, THURSDAY_BIT, FRIDAY_BIT, SATURDAY_BIT, SUNDAY_BIT)

    val weekDays = arrayListOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")

    /**
     * Joins the labels of the set bits from Monday onward, separated by spaces. For example, 69 (1
     * + 4 + 64) gives the Monday, Wednesday and Sunday labels. A value of 0 gives an empty string,
     * and bits above 64 are ignored.
     */
    private fun getSelectedDaysString(days: Int): String {
        var result: String = String()
        var i = 0
        for (day in dayBits) {
            if (days and day != 0) {
                result += weekDays[i] + " "
            }
            ++i
        }

        // The loop leaves one trailing space, which the trim removes.
        return result.trim().trim(' ')
    }

    /**
     * Set and cancel both rebuild this same PendingIntent, so nothing has to be stored to cancel a
     * clock later.
     */
    fun getAlarmIntent(alarm: Alarm): PendingIntent {
        val intent = Intent(CXMyApplication.context, AlarmReceiver::class.java)
        intent.putExtra(ALARM_ID, alarm.id)
        // Extras play no part in PendingIntent matching, so the request code (the id), the action
        // and AlarmReceiver decide identity. Each builder in this object sets its own action, so
        // only clocks of one kind with the same id share a PendingIntent, and FLAG_UPDATE_CURRENT
        // swaps in the newer extras.
        intent.action = ALARM_ID
        return PendingIntent.getBroadcast(CXMyApplication.context, alarm.id, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * A schedule's repeat clock has an action of its own, so it and the reminder clock both stay.
     */
    private fun getScheduleIntent(schedule: Schedule, repeat: Boolean = false): PendingIntent {
        val intent = Intent(CXMyApplication.context, AlarmReceiver::class.java)
        intent.putExtra(SCHEDULE_ID, schedule.id)
        // The repeat flag only changes the action here; the request code stays the schedule id.
        intent.action = if (repeat) "$SCHEDULE_ID.repeat" else SCHEDULE_ID
        return PendingIntent.getBroadcast(CXMyApplication.context, schedule.id, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * state is only an extra, so a cancel with any state removes the clock for this id. A new
     * setup also replaces the earlier one whatever its state.
     */
    private fun getBirthdayIntent(alarm: Birthday, state: Int): PendingIntent {
        val intent = Intent(CXMyApplication.context, AlarmReceiver::class.java)
        intent.putExtra(BIRTHDAY_ID, alarm.id)
        intent.putExtra(BIRTHDAY_STATE, state)
        intent.action = BIRTHDAY_ID
        return PendingIntent.getBroadcast(CXMyApplication.context, alarm.id, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * As with birthdays, state is only an extra and takes no part in matching.
     */
    private fun getCommemorationDayIntent(alarm: CommemorationDay, state: Int): PendingIntent {
        val intent = Intent(CXMyApplication.context, AlarmReceiver::class.java)
        intent.putExtra(COMMEMORATION_DAY_ID, alarm.id)
        intent.putExtra(COMMEMORATION_DAY_STATE, state)
        intent.action = COMMEMORATION_DAY_ID
        return PendingIntent.getBroadcast(CXMyApplication.context, alarm.id, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Only the exact masks listed get a range label; any other mask goes to getSelectedDaysString.
     * For example, Monday plus Wednesday (5) or Thursday alone (8) becomes a list of day labels.
     * Both one-shot markers share one label.
     */
    fun getAlarmSelectedDaysString(days: Int): String = when (days) {
        TODAY_BIT -> "无重复"
        TOMORROW_BIT -> "无重复"
        // This OR equals EVERYDAY_BIT, 127.
        MONDAY_BIT or TUESDAY_BIT or WEDNESDAY_BIT or THURSDAY_BIT or FRIDAY_BIT or SATURDAY_BIT or SUNDAY_BIT -> "每天"
        WEDNESDAY_BIT or THURSDAY_BIT or FRIDAY_BIT or SATURDAY_BIT or SUNDAY_BIT -> "周三到周日"
        TUESDAY_BIT or WEDNESDAY_BIT or THURSDAY_BIT or FRIDAY_BIT or SATURDAY_BIT or SUNDAY_BIT -> "周二到周日"
        THURSDAY_BIT or FRIDAY_BIT or SATURDAY_BIT or SUNDAY_BIT -> "周四到周日"
        MONDAY_BIT or TUESDAY_BIT or WEDNESDAY_BIT or THURSDAY_BIT or FRIDAY_BIT or SATURDAY_BIT -> "周一到周六"
        TUESDAY_BIT or WEDNESDAY_BIT or THURSDAY_BIT or FRIDAY_BIT or SATURDAY_BIT -> "周二到周六"
        WEDNESDAY_BIT or THURSDAY_BIT or FRIDAY_BIT or SATURDAY_BIT -> "周三到周六"
        THURSDAY_BIT or FRIDAY_BIT or SATURDAY_BIT -> "周四到周六"
        MONDAY_BIT or TUESDAY_BIT or WEDNESDAY_BIT or THURSDAY_BIT or FRIDAY_BIT -> "周一到周五"
        TUESDAY_BIT or WEDNESDAY_BIT or THURSDAY_BIT or FRIDAY_BIT -> "周二到周五"
        WEDNESDAY_BIT or THURSDAY_BIT or FRIDAY_BIT -> "周三到周五"
        THURSDAY_BIT or FRIDAY_BIT -> "周四到周五"
        TUESDAY_BIT or WEDNESDAY_BIT or THURSDAY_BIT -> "周二到周四"
        MONDAY_BIT or TUESDAY_BIT or WEDNESDAY_BIT or THURSDAY_BIT -> "周一到周四"
        WEDNESDAY_BIT or THURSDAY_BIT -> "周三到周四"
        FRIDAY_BIT or SATURDAY_BIT or SUNDAY_BIT -> "周五到周日"
        FRIDAY_BIT or SATURDAY_BIT -> "周五到周六"
        SATURDAY_BIT or SUNDAY_BIT -> "周六到周日"
        MONDAY_BIT or TUESDAY_BIT or WEDNESDAY_BIT -> "周一到周三"
        TUESDAY_BIT or WEDNESDAY_BIT -> "周二到周三"
        MONDAY_BIT or TUESDAY_BIT -> "周一到周二"
        else -> getSelectedDaysString(days)
    }

    /**
     * The new record has id 0, an empty name, the first three elements of
     * CXCalendarUtil.getCurrentDate() and an empty list. The !! throws if getCurrentDate returns
     * null.
     */
    fun createNewBirthday(): Birthday {
        val bdList: ArrayList<Int> = arrayListOf()
        val date = CXCalendarUtil.getCurrentDate()!!
        return Birthday(0, "", date[0], date[1], date[2], bdList)
    }

    fun createNewCommemorationDay(): CommemorationDay {
        val bdList: ArrayList<Int> = arrayListOf()
        val date = CXCalendarUtil.getCurrentDate()!!
        return CommemorationDay(0, "", date[0], date[1], date[2], bdList)
    }

    /**
     * This is the same blank-record pattern with many zero fields and an empty reminder list.
     */
    fun createNewSchedule(): Schedule {
        val bdList: ArrayList<RemindSettingBean> = arrayListOf()
        val date = CXCalendarUtil.getCurrentDate()!!
        return Schedule("", 0, 0, 0, "", date[0], date[1], date[2], 0, 0, 0, 0, 0, 0, 0, bdList, 0, 0, "", "")
    }


    /**
     * Splits the seconds into days, hours, minutes and seconds and appends each nonzero part
     * through its plural resource. For example, 90061 = 86400 + 3600 + 60 + 1 gives one day, one
     * hour, one minute and one second.
     */
    fun formatSecondsToTimeString(seconds: Int): String {
        val days = seconds / DAY_SECONDS
        val hours = seconds % DAY_SECONDS / HOUR_SECONDS
        val minutes = seconds % HOUR_SECONDS / MINUTE_SECONDS
        val remainingSeconds = seconds % MINUTE_SECONDS
        var result = ""
        if (days > 0) {
            // getQuantityString already fills in the count from its third argument; format adds no
            // arguments.
            result += java.lang.String.format(
                CXMyApplication.context.resources.getQuantityString(
                    R.plurals.days,
                    days,
                    days
                )
            )
        }
        if (hours > 0) {
            result += java.lang.String.format(
                CXMyApplication.context.resources.getQuantityString(
                    R.plurals.hours,
                    hours,
                    hours
                )
            )
        }
        if (minutes > 0) {
            result += java.lang.String.format(
                CXMyApplication.context.resources.getQuantityString(
                    R.plurals.minutes,
                    minutes,
                    minutes
                )
            )
        }
        if (remainingSeconds > 0) {
            result += java.lang.String.format(
                CXMyApplication.context.resources.getQuantityString(
                    R.plurals.seconds,
                    remainingSeconds,
                    remainingSeconds
                )
            )
        }

        // Strips any whitespace the resource texts leave at the ends.
        result = result.trim()

        // This branch is reached for 0 and for any negative input, since every part then fails its
        // > 0 check. The result is the zero-minutes plural.
        if (result.isEmpty()) {
            result = java.lang.String.format(
                CXMyApplication.context.resources.getQuantityString(
                    R.plurals.minutes,
                    0,
                    0
                )
            )
        }

        return result

    }

    /**
     * The seconds part is then always 0, so the text stops at minutes.
     */
    fun formatMinutesToTimeString(minutes: Int): String {
        return formatSecondsToTimeString(minutes * 60)
    }

    /**
     * AlarmManager replaces an earlier clock whose PendingIntent matches, so a second call for the
     * same alarm id moves that clock rather than adding one.
     */
    fun setupAlarmClock(alarm: Alarm, triggerInSeconds: Int) {
        val alarmClock = CXMyApplication.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val timeAlarmClock = triggerInSeconds * 1000 + System.currentTimeMillis()
        AlarmManagerCompat.setAlarmClock(
            alarmClock,
            timeAlarmClock,
            getOpenAlarmTabIntent(),
            getAlarmIntent(alarm)
        )
    }

    /**
     * The repeat flag selects the action, so a schedule's reminder clock and repeat clock replace
     * each other only within their own kind.
     */
    fun setupScheduleClock(alarm: Schedule, triggerInSeconds: Int, repeat: Boolean = false) {
        val alarmClock = CXMyApplication.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val timeAlarmClock = triggerInSeconds * 1000L + System.currentTimeMillis()
        AlarmManagerCompat.setAlarmClock(
            alarmClock,
            timeAlarmClock,
            getOpenAlarmTabIntent(),
            getScheduleIntent(alarm, repeat)
        )
    }

    fun setupBirthdayClock(alarm: Birthday, state: Int, triggerInSeconds: Int) {
        val alarmClock = CXMyApplication.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val timeAlarmClock = triggerInSeconds * 1000 + System.currentTimeMillis()
        AlarmManagerCompat.setAlarmClock(
            alarmClock,
            timeAlarmClock,
            getOpenAlarmTabIntent(),
            getBirthdayIntent(alarm, state)
        )
    }

    fun setupCommemorationDayClock(alarm: CommemorationDay, state: Int, triggerInSeconds: Int) {
        Log.e("updateCommemorationDay----5", "$triggerInSeconds")
        val alarmClock = CXMyApplication.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val timeAlarmClock = triggerInSeconds * 1000 + System.currentTimeMillis()
        Log.e("updateCommemorationDay----6", "$timeAlarmClock")
        AlarmManagerCompat.setAlarmClock(
            alarmClock,
            timeAlarmClock,
            getOpenAlarmTabIntent(),
            getCommemorationDayIntent(alarm, state)
        )
    }


    /**
     * AlarmManager cancels any alarm whose PendingIntent matches the rebuilt one.
     */
    fun cancelAlarmClock(alarm: Alarm) =
        (CXMyApplication.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(getAlarmIntent(alarm))

    fun cancelCommemorationDayClock(alarm: CommemorationDay, state: Int) =
        (CXMyApplication.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(getCommemorationDayIntent(alarm, state))

    fun cancelBirthdayClock(alarm: Birthday, state: Int) =
        (CXMyApplication.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(getBirthdayIntent(alarm, state))

    /**
     * Sets the next clock for a weekday or one-shot alarm and returns the wait as text, or "" when
     * no weekday bit is set. For example, on Wednesday at 10:00 (600) with an alarm at 08:00 (480)
     * on days 5 (Monday and Wednesday), today is skipped because 480 ≤ 600. Monday is reached at i
     * = 5, and 480 - 600 + 5 × 1440 = 7080 minutes, which is 4 days 22 hours.
     */
    fun scheduleNextNormalAlarm(alarm: Alarm, showToast: Boolean): String {
        val calendar = Calendar.getInstance()
        calendar.setFirstDayOfWeek(Calendar.MONDAY)
        val currentDayMinutes = getCurrentDayMinutes()
        if (alarm.days == TODAY_BIT) {
            val diffMinutes = alarm.timeInMinutes - currentDayMinutes
            // Subtracting the current second aims at second zero of the target minute. For
            // example, at 10:00:45 a 5-minute difference gives 300 - 45 = 255 seconds.
            setupAlarmClock(alarm, (diffMinutes * 60) - calendar.get(Calendar.SECOND))
            val result = Config.formatMinutesToTimeString(diffMinutes)
            if (showToast) {
                Toast.makeText(CXMyApplication.context, "重复闹钟，" + result + "后再次响铃", Toast.LENGTH_LONG).show()
            }
            return result
        } else if (alarm.days == TOMORROW_BIT) {
            // TOMORROW adds one full day to the same time-of-day difference.
            val diffMinutes = (alarm.timeInMinutes - currentDayMinutes) + DAY_MINUTES
            setupAlarmClock(alarm, (diffMinutes * 60) - calendar.get(Calendar.SECOND))
            val result = Config.formatMinutesToTimeString(diffMinutes)
            if (showToast) {
                Toast.makeText(CXMyApplication.context, "重复闹钟，" + result + "后再次响铃", Toast.LENGTH_LONG).show()
            }
            return result
        } else {
            // There are eight passes, so i = 7 reaches the same weekday next week. That pass is
            // needed when only today's bit is set and its time has passed: with Wednesday alone at
            // 10:00 and an alarm at 08:00, the wait is -120 + 7 × 1440 = 9960 minutes.
            for (i in 0..7) {
                Log.e("scheduleNextNormalAlarm", "$i")
                // Monday-based index of the current calendar day
                val index = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7
                // 2.0.pow(index).toInt() equals 1 shl index, the flag for this day.
                if (alarm.days and (2.0.pow(index)).toInt() != 0) {
                    if (i == 0 && alarm.timeInMinutes <= currentDayMinutes) {
                        // Today is skipped, but the calendar still moves on, so the next pass
                        // tests tomorrow's weekday.
                        calendar.add(Calendar.DATE, 1)
                        continue
                    }

                    val diffMinutes = (alarm.timeInMinutes - currentDayMinutes) + (i * DAY_MINUTES)
                    setupAlarmClock(alarm, (diffMinutes * 60) - calendar.get(Calendar.SECOND))
                    val result = Config.formatMinutesToTimeString(diffMinutes)
                    if (showToast) {
                        Toast.makeText(CXMyApplication.context, "重复闹钟，" + result + "后再次响铃", Toast.LENGTH_LONG).show()
                    }
                    return result
                }

                calendar.add(Calendar.DATE, 1)
            }
        }
        return ""
    }

    /**
     * Sets the next clock for an alarm that repeats every fixed interval. totalTime is that
     * interval in minutes; for example, 1 month plus 2 hours gives 43,200 + 120 = 43,320.
     */
    fun scheduleNextIntervalAlarm(alarm: Alarm, showToast: Boolean): String {
        val calendar = Calendar.getInstance()
        calendar.setFirstDayOfWeek(Calendar.MONDAY)
        val currentDayMinutes = getCurrentDayMinutes()
        var aDiffMinutes = 0
        val delayTimeMinute = alarm.delayTimeMinutes
        val delayTimeHour = alarm.delayTimeHour
        val delayTimeDay = alarm.delayTimeDay
        val delayTimeMonth = alarm.delayTimeMonth
        val totalTime = (delayTimeMonth * MONTH_MINUTES) + (delayTimeDay * DAY_MINUTES) + (delayTimeHour * HOUR_MINUTES) + delayTimeMinute
        if (totalTime > 0 && DateUtils.isBeforeAndEqual("${alarm.beginDateYear}-${alarm.beginDateMonth}-${alarm.beginDateDay} ${alarm.beginDateHour}:${alarm.beginDateMinute}")) {
            val currentDate = DateUtils.currentDate("${alarm.beginDateYear}-${alarm.beginDateMonth}-${alarm.beginDateDay} ${alarm.beginDateHour}:${alarm.beginDateMinute}")
            // The wait runs to the next multiple of the interval. If DateUtils.currentDate returns
            // 200 and the interval is 90, then 200 % 90 = 20 and the wait is 70. When the
            // remainder is 0, the wait is a full interval.
            aDiffMinutes = (totalTime - (currentDate % (totalTime.toLong()))).toInt()
        } else {
            // Otherwise the wait is the time-of-day difference plus 1440 minutes for each day
            // DateUtils.differentDays returns between today and the begin date.
            val diffMinutes = alarm.timeInMinutes - currentDayMinutes
            // Date(year, month, day) takes a zero-based month like Calendar.MONTH, hence the - 1 on
            // the stored 1-based month.
            aDiffMinutes = diffMinutes + DateUtils.differentDays(Date(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)), Date(alarm.beginDateYear, alarm.beginDateMonth - 1, alarm.beginDateDay)) * DAY_MINUTES
        }

        Log.e("updateCommemorationDay6", "$aDiffMinutes")
        // A clock is set only for waits of 1 to 1439 minutes, so under one day. Any other wait
        // sets nothing and returns "".
        if (1 > aDiffMinutes || 1439 < aDiffMinutes) return ""
        setupAlarmClock(alarm, aDiffMinutes * 60 - calendar.get(Calendar.SECOND))
        val result = Config.formatMinutesToTimeString(aDiffMinutes)
        if (showToast) {
            Toast.makeText(CXMyApplication.context, "重复闹钟，" + result + "后再次响铃", Toast.LENGTH_LONG).show()
        }
        return result
    }


    /**
     * This overload only computes the text and sets no clock. For a wait of 0 or less, it uses the
     * time-of-day difference plus one day. For example, an alarm at 08:00 seen at 10:00 with the
     * begin date today gives -120 + 1440 = 1320 minutes, which is 22 hours.
     */
    fun scheduleNextIntervalAlarm(alarm: Alarm): String {
        val calendar = Calendar.getInstance()
        calendar.setFirstDayOfWeek(Calendar.MONDAY)
        val currentDayMinutes = getCurrentDayMinutes()
        val diffMinutes = alarm.timeInMinutes - currentDayMinutes + DateUtils.differentDays(Date(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)), Date(alarm.beginDateYear, alarm.beginDateMonth - 1, alarm.beginDateDay)) * DAY_MINUTES
        Log.e("scheduleNextIntervalAlarm", "$diffMinutes")
        return if (diffMinutes > 0) {
            Config.formatMinutesToTimeString(diffMinutes)
        } else {
            Config.formatMinutesToTimeString(alarm.timeInMinutes - currentDayMinutes + DAY_MINUTES)
        }

    }

    /**
     * Counts minutes since local midnight, from 0 to 1439, and drops the seconds. For example,
     * 13:45:50 gives 825.
     */
    fun getCurrentDayMinutes(): Int {
        val now = Calendar.getInstance()
        return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)
    }

    fun getSecondsToMillis(seconds: Int): Long = TimeUnit.SECONDS.toMillis(seconds.toLong())


    fun addBit(bits: Int, bit: Int): Int {
        return (bits or bit)
    }

    /**
     * ORing first makes sure the bit is set, so the subtraction always clears it. The result
     * equals bits and bit.inv(). For example, 5 with 4 removed gives 1, and 5 with 2 removed gives
     * 7 - 2 = 5.
     */
    fun removeBit(bits: Int, bit: Int): Int {
        return (addBit(bits, bit) - bit)
    }


    /**
     * Reads the system's next alarm clock from AlarmManager.getNextAlarmClock and returns "" when
     * there is none. Otherwise it returns a weekday label followed by TimeUtils.getFormattedTime
     * of the trigger time in local seconds.
     */
    fun getNextAlarm(): String {
        val am: AlarmManager = CXMyApplication.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val nextAlarm = am.nextAlarmClock
        return if (nextAlarm != null) {
            val dateMillis = nextAlarm.triggerTime
            val calendar = Calendar.getInstance()
            val isDaylight = TimeZone.getDefault().inDaylightTime(Date())
            // The offset is the raw zone offset plus the DST savings, with DST judged for the
            // current moment. For example, a +8 hour zone without DST adds 28,800,000 ms.
            val timezoneAlteration: Int = calendar.timeZone.rawOffset + if (isDaylight) {
                TimeZone.getDefault().dstSavings
            } else {
                0
            }

            calendar.timeInMillis = dateMillis
            // This is the same Monday-first index used for dayBits and weekDays, taken from the
            // trigger time set on the line above.
            val days: Int = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7
            val dayString: String = weekDays.get(days)


            dayString + " " + TimeUtils.getFormattedTime((((dateMillis + timezoneAlteration) / 1000).toInt()))

        } else {
            ""
        }


    }


    fun getOpenAlarmTabIntent(): PendingIntent {
        val intent = Intent(CXMyApplication.context, MainActivity::class.java)
        intent.putExtra(OPEN_TAB, TAB_ALARM)
        return PendingIntent.getActivity(
            CXMyApplication.context, OPEN_ALARMS_TAB_INTENT_ID, intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    fun hideNotification(notifId: Int) {
        val notificationManager = CXMyApplication.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(notifId)
    }

    /**
     * Each read and write of these properties goes straight to MmkvUtil; this object keeps no
     * copy.
     */
    var style: Int
        get() = MmkvUtil.getInt("alarm_style")
        set(value) {
            MmkvUtil.set("alarm_style", value)
        }

    var scheduleId: Int
        get() = MmkvUtil.getInt(SCHEDULE_ID)
        set(value) {
            MmkvUtil.set(SCHEDULE_ID, value)
        }
    var birthdayId: Int
        get() = MmkvUtil.getInt(BIRTHDAY_ID)
        set(value) {
            MmkvUtil.set(BIRTHDAY_ID, value)
        }
    var commemorationDayId: Int
        get() = MmkvUtil.getInt(COMMEMORATION_DAY_ID)
        set(value) {
            MmkvUtil.set(COMMEMORATION_DAY_ID, value)
        }
    var earphone: Int
        get() = MmkvUtil.getInt("alarm_earphone")
        set(value) {
            MmkvUtil.set("alarm_earphone", value)
        }


    /**
     * Nothing is set when iSign is true. First, if DateUtils.isAfterAndEqual passes on the start,
     * one reminder clock is set. Then, if the end check passes and repeatSetting is 1 or 2, a
     * repeat clock is set, found the same way as in scheduleNextNormalAlarm.
     */
    fun scheduleNextSchedule(schedule: Schedule) {
        if (schedule.iSign) {
            return
        }
        val calendar = Calendar.getInstance()
        val currentDayMinutes = getCurrentDayMinutes()
        // When the reminder clock set below goes off, in seconds from now; a repeat clock at that
        // very time would go off beside it, so it is not set.
        var reminderSeconds: Int? = null
        // This local function reads reminderSeconds when it runs, and it only runs in the repeat
        // stage, after the reminder stage has had its chance to set that value.
        fun setupRepeatClock(triggerInSeconds: Int) {
            if (triggerInSeconds != reminderSeconds) setupScheduleClock(schedule, triggerInSeconds, true)
        }
        if (DateUtils.isAfterAndEqual("${schedule.beginYear}-${schedule.beginMonth}-${schedule.beginDay} ${schedule.beginHour}:${schedule.beginMinute}") && schedule.remindList != null && schedule.remindList!!.size > 0) {
            // Walks the reminders from last to first and stops at the first one whose trigger is
            // still ahead. Only one reminder clock can exist per id, so only that one is set.
            for (i in schedule.remindList!!.size - 1 downTo 0) {
                // Entries of type 1 or less set no reminder. Types 2 to 8 hold minutes in data.
                // Type 9 and above read customType: 1 means minutes, 2 hours, 3 days, and any
                // other value gives 0, which fires at the start itself.
                if (schedule.remindList!![i].type > 1) {
                    val delayTimeMinute = if (schedule.remindList!![i].type < 9) {
                        schedule.remindList!![i].data
                    } else {
                        when (schedule.remindList!![i].customType) {
                            1 -> schedule.remindList!![i].data
                            2 -> schedule.remindList!![i].data * HOUR_MINUTES
                            3 -> schedule.remindList!![i].data * DAY_MINUTES
                            else -> 0
                        }
                    }

                    val diff = DateUtils.differentDays(
                        Date(
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH)
                        ), Date(schedule.beginYear, schedule.beginMonth - 1, schedule.beginDay)
                    )
                    // This is the reminder time in minutes from today's midnight. With diff at 1,
                    // a start at 09:00 and a 30-minute lead, it is 540 + 1440 - 30 = 1950, so at
                    // 10:00 dur is 1350.
                    val alarmMins = (schedule.beginHour * 60 + schedule.beginMinute + (diff * Config.DAY_MINUTES)) - delayTimeMinute
                    Log.e("scheduleNextSchedule", "$diff  $alarmMins")
                    val dur = alarmMins - currentDayMinutes
                    // A dur of 0 or less means the reminder time has passed, and the loop tries
                    // the entry before it.
                    if (dur > 0) {
                        reminderSeconds = dur * 60 - calendar.get(Calendar.SECOND)
                        setupScheduleClock(schedule, reminderSeconds)
                        break
                    }
                }
            }


        }
        // An end date of all zeros means no end. The repeat clocks set below have a PendingIntent
        // of their own, so they leave a reminder clock set above in place; one at the reminder's
        // very time is left out, so that one start gives one reminder.
        if ((schedule.endYear == 0 && schedule.endMonth == 0 && schedule.enDay == 0) || DateUtils.isBeforeAndEqual("${schedule.endYear}-${schedule.endMonth}-${schedule.enDay} ${schedule.endHour}:${schedule.endMinute}")) {
            // A repeatSetting of 0 sets no repeat clock, and values other than 1 or 2 return here.
            if (schedule.repeatSetting > 0) {
                if (schedule.repeatSetting != 1 && schedule.repeatSetting != 2) {
                    return
                }
                // The one-shot markers are handled as in scheduleNextNormalAlarm, with the same
                // waits.
                when (schedule.days) {
                    TODAY_BIT -> {
                        val diffMinutes = schedule.timeInMinutes - currentDayMinutes
                        setupRepeatClock(
                            (diffMinutes * 60) - calendar.get(Calendar.SECOND)
                        )
                        return
                    }
                    TOMORROW_BIT -> {
                        val diffMinutes = (schedule.timeInMinutes - currentDayMinutes) + DAY_MINUTES
                        setupRepeatClock(
                            (diffMinutes * 60) - calendar.get(Calendar.SECOND)
                        )
                        return
                    }
                    else -> {
                        for (i in 0..7) {
                            val index = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7
                            if (schedule.days and 2.0.pow(index).toInt() != 0) {
                                // This condition is the inverse of the skip in
                                // scheduleNextNormalAlarm, so today counts only while its time is
                                // still ahead.
                                if (i != 0 || schedule.timeInMinutes > currentDayMinutes) {
                                    setupRepeatClock(
                                        ((schedule.timeInMinutes - currentDayMinutes) + (i * DAY_MINUTES)) * 60 - calendar.get(Calendar.SECOND)
                                    )
                                    return
                                }
                            }
                            calendar.add(Calendar.DATE, 1)
                        }
                        // If no weekday bit matches in the eight days, no repeat clock is set.
                        return
                    }
                }
            }
        }
    }


}
