/*
 * Arms a schedule reminder, fires it, follows into MainActivity and checks the remind dialog. Then
 * it taps the ten-minutes-later button and checks that the alarm is re-armed for the same
 * schedule.
 */
package com.xw.callshow.supershow.receiver

import android.app.AlarmManager
import android.content.Context
import android.view.View
import android.widget.TextView
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.dialog.CXScheduleRemindDialog
import com.xw.callshow.supershow.ui.MainActivity
import com.xw.callshow.supershow.ui.commemorate.ScheduleScreens.day
import com.xw.callshow.supershow.ui.commemorate.ScheduleScreens.followFromApp
import com.xw.callshow.supershow.ui.commemorate.ScheduleScreens.schedule
import com.xw.callshow.supershow.util.Config
import com.xw.callshow.supershow.util.ScheduleUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.TimeZone
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class AlarmReceiverTest {

    private val zone = TimeZone.getDefault()

    /**
     * UTC has no daylight saving, so clock times built by day() map to one fixed offset.
     */
    @Before
    fun noDaylightSaving() = TimeZone.setDefault(TimeZone.getTimeZone("UTC"))

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    @Test
    fun aReminderShowsTheRemindDialogWhoseLaterButtonRearms() {
        val meeting = schedule(7, "开会", day(2, 9, 5))
        ScheduleUtils.insertSchedule(meeting)
        Config.scheduleNextSchedule(meeting)
        val alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val armed = alarms.scheduledAlarms.single()
        // Allows two seconds either way between the armed time and the requested moment.
        assertTrue(abs(armed.triggerAtTime - day(2, 9, 5).timeInMillis) < 2000)

        armed.operation!!.send() // the clock goes off
        ShadowLooper.idleMainLooper()
        // The remind dialog is looked for only after followFromApp with MainActivity.
        followFromApp(MainActivity::class.java)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is CXScheduleRemindDialog && dialog.isShowing)
        assertEquals("开会", dialog.findViewById<TextView>(R.id.dialog_schedule_remind_message).text.toString())
        assertEquals("本条开始时间：9:05", dialog.findViewById<TextView>(R.id.dialog_schedule_remind_begin).text.toString())

        dialog.findViewById<View>(R.id.dialog_schedule_remind_ten_late).performClick()
        assertFalse(dialog.isShowing)
        val snoozed = alarms.scheduledAlarms.single()
        // 10 * 60 * 1000 = 600000 ms from now, again within two seconds; single() means only one
        // alarm is pending after the tap.
        assertTrue(abs(snoozed.triggerAtTime - (System.currentTimeMillis() + 10 * 60 * 1000)) < 2000)
        // The re-armed intent still carries schedule id 7.
        assertEquals(7, shadowOf(snoozed.operation!!).savedIntent.getIntExtra(Config.SCHEDULE_ID, 0))
    }
}
