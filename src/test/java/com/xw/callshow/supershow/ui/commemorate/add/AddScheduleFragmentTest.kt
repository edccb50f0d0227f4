/*
 * Exercises the schedule form of AddActivity and the reminder screen. Unlike the birthday tests,
 * clicks use performClick and only the looper is drained, so where two saves follow each other the
 * system clock is advanced past the repeat-click guard by hand. Results are read three ways: from
 * ScheduleUtils' stored list, from the result intent a settings screen leaves on its shadow, and
 * from the alarms registered with AlarmManager. addScreen grants storage and opens the form from
 * the tab; every test but the reminder-fallback one starts there.
 */
package com.xw.callshow.supershow.ui.commemorate.add

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.shawnlin.numberpicker.NumberPicker
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.dialog.CXAddSignOutDialog
import com.xw.callshow.supershow.dialog.CXCustomDateDialog
import com.xw.callshow.supershow.ui.commemorate.ScheduleScreens.day
import com.xw.callshow.supershow.ui.commemorate.ScheduleScreens.follow
import com.xw.callshow.supershow.ui.commemorate.ScheduleScreens.openCommemorateTab
import com.xw.callshow.supershow.ui.commemorate.schedule.bean.RemindSettingBean
import com.xw.callshow.supershow.util.ScheduleUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AddScheduleFragmentTest {

    @Test
    fun addsAScheduleFromTheCommemorateTab() {
        val add = addScreen()
        val save = add.findViewById<View>(R.id.tv_right_title)

        // Empty content is refused with a toast and nothing is stored. This first click is why the
        // clock is advanced before the next save.
        save.performClick()
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast())
        assertTrue(ScheduleUtils.getScheduleList().isEmpty())

        add.findViewById<EditText>(R.id.add_schedule_edit).setText("交房租")
        // Going back with unsaved content asks for confirmation, and cancelling the dialog keeps
        // the screen open.
        add.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is CXAddSignOutDialog && dialog.isShowing)
        dialog.findViewById<View>(R.id.add_sign_out_cancel).performClick()
        assertFalse(add.isFinishing)

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)) // past the repeat-click guard
        save.performClick()
        // The first schedule gets id 1, today's date string and one reminder of type 2, the same
        // default that ScheduleScreens.schedule uses.
        val stored = ScheduleUtils.getScheduleList().single()
        val today = Calendar.getInstance()
        assertEquals("交房租", stored.content)
        assertEquals(1, stored.id)
        assertEquals("${today.get(Calendar.YEAR)}年${today.get(Calendar.MONTH) + 1}月${today.get(Calendar.DAY_OF_MONTH)}日", stored.date)
        assertEquals(2, stored.remindList!!.single().type)
        assertTrue(add.isFinishing)
    }

    private fun addScreen(): AddActivity {
        // Grants both storage permissions first, then follows the tab's add link and asserts that
        // AddActivity opened.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val main = openCommemorateTab()
        main.findViewById<View>(R.id.tv_rc_add).performClick()
        return follow(main, AddActivity::class.java)
    }

    @Test
    fun customReminderIsConfirmedOrCancelledInItsDialog() {
        val add = addScreen()
        add.findViewById<View>(R.id.add_schedule_remind).performClick()
        val settings = follow(add, ReminderSettingActivity::class.java)
        val custom = settings.findViewById<CheckBox>(R.id.reminder_setting_state9)

        // Ticking the custom reminder opens CXCustomDateDialog, and cancelling it leaves the box
        // unticked.
        custom.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.custom_date_cancel_tv).performClick()
        assertFalse(custom.isChecked)

        custom.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Picks the hour unit and lets its posted work run before the picker's value is set to 3.
        // Confirming then ticks the box.
        dialog.findViewById<View>(R.id.custom_date_hour).performClick()
        ShadowLooper.idleMainLooper()
        dialog.findViewById<NumberPicker>(R.id.custom_date_select_time).value = 3
        dialog.findViewById<View>(R.id.custom_date_sure_tv).performClick()
        assertTrue(custom.isChecked)

        // The save key returns the list in the result intent under "remindSettingList". The custom
        // entry is type 9 with data 3 and customType 2.
        settings.findViewById<View>(R.id.tv_right_title).performClick()
        @Suppress("UNCHECKED_CAST")
        val reminders = shadowOf(settings).resultIntent.getSerializableExtra("remindSettingList") as List<RemindSettingBean>
        val saved = reminders.single { it.type == 9 }
        assertEquals(3 to 2, saved.data to saved.customType) // 3 hours before
    }

    @Test
    fun cancellingTheOnlyCustomReminderFallsBackToNoReminder() {
        // remindList is static, so the preset single custom reminder is set before the screen is
        // built and read back from the same field afterwards.
        ReminderSettingActivity.remindList = mutableListOf(RemindSettingBean(9, 2, 2))
        val settings = Robolectric.buildActivity(ReminderSettingActivity::class.java).setup().get()
        // Clicking the custom box opens the dialog, and cancel drops the only reminder. Saving
        // then returns RESULT_OK with a single type 1 entry rather than an empty list.
        settings.findViewById<View>(R.id.reminder_setting_state9).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.custom_date_cancel_tv).performClick()
        settings.findViewById<View>(R.id.tv_right_title).performClick()
        assertEquals(Activity.RESULT_OK to 1, shadowOf(settings).resultCode to ReminderSettingActivity.remindList!!.single().type)

        // with no listener set, cancel just closes the dialog
        val bare = CXCustomDateDialog(settings).apply { show() }
        bare.findViewById<View>(R.id.custom_date_cancel_tv).performClick()
        assertFalse(bare.isShowing)
    }

    @Test
    fun aMonthlyRepeatChosenAfterADailyOneKeepsNoWeekdays() {
        val add = addScreen()
        add.findViewById<View>(R.id.add_schedule_repeat).performClick()
        // The repeat screen itself is never built. Two results are delivered for the one request,
        // state 1 and then 3, as if that screen had been used twice.
        val asked = shadowOf(add).nextStartedActivityForResult.intent
        for (state in listOf(1, 3)) shadowOf(add).receiveResult(asked, Activity.RESULT_OK, Intent().putExtra("repeatSettingState", state))
        add.findViewById<EditText>(R.id.add_schedule_edit).setText("交房租")
        add.findViewById<View>(R.id.tv_right_title).performClick()
        val stored = ScheduleUtils.getScheduleList().single()
        assertEquals(3, stored.repeatSetting)
        assertTrue("days ${stored.days}", stored.days < 0) // no weekday bits: today or tomorrow
    }

    @Test
    fun aScheduleAddedFromTheTabIsArmedForItsTime() {
        val add = addScreen()
        // Tomorrow at 9:00, with seconds zeroed.
        val begin = day(1, 9, 0)
        add.findViewById<View>(R.id.add_schedule_begin_time_date).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Calendar's month is zero-based, so it is raised by 1 for the month picker.
        listOf(R.id.beginEndDateSetYear to begin.get(Calendar.YEAR), R.id.beginEndDateSetMonth to begin.get(Calendar.MONTH) + 1,
            R.id.beginEndDateSetDay to begin.get(Calendar.DAY_OF_MONTH), R.id.beginEndDateSetHours to 9, R.id.beginEndDateSetMinutes to 0)
            .forEach { (picker, value) -> dialog.findViewById<NumberPicker>(picker).value = value }
        dialog.findViewById<View>(R.id.beginEndDateSetSure).performClick()
        add.findViewById<EditText>(R.id.add_schedule_edit).setText("面试")
        add.findViewById<View>(R.id.tv_right_title).performClick()
        // Drains the work posted by the save before the alarm list is read.
        ShadowLooper.idleMainLooper()

        val alarms = RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Dividing both times by 60,000 compares whole minutes, so stray seconds or milliseconds
        // do not matter. single fails unless exactly one alarm is set.
        assertEquals(begin.timeInMillis / 60_000, shadowOf(alarms).scheduledAlarms.single().triggerAtTime / 60_000) // 09:00
    }
}
