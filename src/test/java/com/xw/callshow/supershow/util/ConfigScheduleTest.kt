/*
 * Robolectric tests of how Config arms AlarmManager clocks for schedules and birthdays. Each clock
 * is read back from the shadow AlarmManager through the SCHEDULE_ID extra of its PendingIntent.
 * Schedules are built by ScheduleScreens.schedule, with dates from day(offset, hour, minute), so
 * the expectations move with the run date. The default zone is switched to UTC around each test,
 * so a daylight-saving change between now and a target date cannot shift the expected times.
 */
package com.xw.callshow.supershow.util

import android.app.AlarmManager
import android.content.Context
import com.xw.callshow.supershow.ui.commemorate.ScheduleScreens.day
import com.xw.callshow.supershow.ui.commemorate.ScheduleScreens.schedule
import com.xw.callshow.supershow.ui.commemorate.birthday.bean.Birthday
import com.xw.callshow.supershow.ui.commemorate.schedule.bean.RemindSettingBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.TimeZone
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class ConfigScheduleTest {

    private val zone = TimeZone.getDefault()

    @Before
    fun noDaylightSaving() = TimeZone.setDefault(TimeZone.getTimeZone("UTC"))

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    /** When the clock armed for the schedule [id] goes off, or null if none is. */
    private fun armedFor(id: Int): Long? {
        val alarms = RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        return shadowOf(alarms).scheduledAlarms
            .singleOrNull { shadowOf(it.operation!!).savedIntent.getIntExtra(Config.SCHEDULE_ID, 0) == id }?.triggerAtTime
    }

    private fun assertArmedAt(id: Int, expected: Calendar) {
        val at = armedFor(id)
        // The 2-second tolerance absorbs the time between building the expected calendar and
        // arming the alarm.
        assertTrue("schedule $id armed at $at, expected ${expected.time}", at != null && abs(at - expected.timeInMillis) < 2000)
    }

    @Test
    fun armsTheEarliestReminderStillAhead() {
        // reminders in list order: on time, 1 day before -> the day before
        Config.scheduleNextSchedule(schedule(1, "", day(2, 9, 0), listOf(RemindSettingBean(2, 0), RemindSettingBean(7, 1440))))
        // Day 2 at 09:00 minus 1440 minutes is day 1 at 09:00, which comes before the on-time
        // trigger.
        assertArmedAt(1, day(1, 9, 0))
        // 3 days before has passed -> the custom 2 hours before
        Config.scheduleNextSchedule(schedule(2, "", day(2, 9, 0), listOf(RemindSettingBean(9, 2, 2), RemindSettingBean(8, 4320))))
        assertArmedAt(2, day(2, 7, 0))
        // 30 minutes before, on the day before
        Config.scheduleNextSchedule(schedule(3, "", day(2, 0, 10), listOf(RemindSettingBean(5, 30))))
        // Day 2 at 00:10 minus 30 minutes crosses midnight to day 1 at 23:40.
        assertArmedAt(3, day(1, 23, 40))
        // a month ahead, past 2^31 milliseconds
        Config.scheduleNextSchedule(schedule(7, "", day(30, 9, 0)))
        // Thirty days is about 2.6 × 10^9 ms, above Int.MAX_VALUE (about 2.1 × 10^9), yet the
        // alarm must land exactly on day 30 at 09:00.
        assertArmedAt(7, day(30, 9, 0))

        // none: reminders off (iSign), "no reminder" only, already begun without repeat
        Config.scheduleNextSchedule(schedule(4, "", day(2, 9, 0)).apply { iSign = true })
        Config.scheduleNextSchedule(schedule(5, "", day(2, 9, 0), listOf(RemindSettingBean(1, -1))))
        Config.scheduleNextSchedule(schedule(6, "", day(-1, 9, 0)))
        // Each of the three leaves no alarm for its id.
        assertNull(armedFor(4))
        assertNull(armedFor(5))
        assertNull(armedFor(6))
    }

    @Test
    fun armsTheNextRepeat() {
        // daily at this very minute -> tomorrow (today only counts while the time is ahead)
        val now = day(0, 0, 0).apply { timeInMillis = System.currentTimeMillis(); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        Config.scheduleNextSchedule(schedule(1, "", day(-3, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)), emptyList(), repeat = 1, days = Config.EVERYDAY_BIT))
        assertArmedAt(1, now.apply { add(Calendar.DATE, 1) })
        // weekly on tomorrow's weekday (bits Monday = 1 .. Sunday = 64) -> tomorrow
        val tomorrow = day(1, 10, 0)
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. (d + 5) % 7 turns Monday (2) into 0
        // and Sunday (1) into 6, the index into dayBits.
        val bit = Config.dayBits[(tomorrow.get(Calendar.DAY_OF_WEEK) + 5) % 7]
        // With the start 6 days back at 10:00, the next matching weekday falls tomorrow at 10:00.
        Config.scheduleNextSchedule(schedule(2, "", day(-6, 10, 0), emptyList(), repeat = 2, days = bit))
        assertArmedAt(2, tomorrow)
    }

    @Test
    fun theRepeatClockAndOtherKindsWithTheSameIdLeaveTheReminder() {
        Config.scheduleNextSchedule(schedule(2, "", day(2, 9, 0), listOf(RemindSettingBean(5, 30)), repeat = 1, days = Config.EVERYDAY_BIT))
        Config.setupBirthdayClock(Birthday(2, "小明", 2000, 2, 5, arrayListOf(3)), 3, 60)
        val alarms = RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Each armed alarm as a pair of (schedule id, trigger time).
        val armed = shadowOf(alarms).scheduledAlarms.map { shadowOf(it.operation!!).savedIntent.getIntExtra(Config.SCHEDULE_ID, 0) to it.triggerAtTime }
        // the birthday's, the schedule's reminder (30 minutes before) and its daily repeat
        assertEquals(listOf(0, 2, 2), armed.map { it.first }.sorted())
        // The birthday alarm carries no SCHEDULE_ID and reads as 0. The two id-2 alarms coexist,
        // and one of them fires at day 2 08:30.
        assertTrue(armed.any { abs(it.second - day(2, 8, 30).timeInMillis) < 2000 })
    }

    @Test
    fun aDailyScheduleBeginningTodayOnTimeGivesOneClockAtItsStart() {
        // Ten minutes ahead, truncated to the minute, is still later today, so the first daily
        // clock is the start itself.
        val start = day(0, 0, 0).apply { timeInMillis = System.currentTimeMillis() + 10 * 60 * 1000; set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        Config.scheduleNextSchedule(schedule(1, "晨跑", start, repeat = 1, days = Config.EVERYDAY_BIT))
        // assertArmedAt needs exactly one alarm for id 1, so the on-time start and the repeat must
        // not both be armed.
        assertArmedAt(1, start)
    }
}
