/*
 * Drives the schedule details screen under Robolectric through the app's own navigation and checks
 * each action against what ScheduleUtils stores. The details helper reaches the screen as a user
 * does, going from the commemorate tab through the schedule list to that list's first row. One
 * test switches reminders off, edits through the add screen and deletes after a confirmation,
 * reading storage after each step. The other shows an end at midnight, then rebuilds the screen
 * from its Intent after the class-level schedule is cleared.
 */
package com.xw.callshow.supershow.ui.commemorate.add

import android.Manifest
import android.app.AlarmManager
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.dialog.CXScheduleDeleteDialog
import com.xw.callshow.supershow.ui.commemorate.ScheduleScreens.day
import com.xw.callshow.supershow.ui.commemorate.ScheduleScreens.follow
import com.xw.callshow.supershow.ui.commemorate.ScheduleScreens.openCommemorateTab
import com.xw.callshow.supershow.ui.commemorate.ScheduleScreens.schedule
import com.xw.callshow.supershow.ui.commemorate.ScheduleScreens.texts
import com.xw.callshow.supershow.ui.commemorate.schedule.ScheduleActivity
import com.xw.callshow.supershow.util.Config
import com.xw.callshow.supershow.util.ScheduleUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ScheduleDetailsActivityTest {

    /**
     * onList gets the list screen before its first row is tapped, so a caller can read what the
     * list shows for the schedule.
     */
    private fun details(onList: (ScheduleActivity) -> Unit = {}): ScheduleDetailsActivity {
        val main = openCommemorateTab()
        main.findViewById<View>(R.id.ll_rc).performClick()
        val list = follow(main, ScheduleActivity::class.java)
        onList(list)
        list.findViewById<RecyclerView>(R.id.rl_second_schedule).getChildAt(0).performClick()
        return follow(list, ScheduleDetailsActivity::class.java)
    }

    @Test
    fun showsSwitchesOffEditsAndDeletesASchedule() {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        ScheduleUtils.insertSchedule(schedule(5, "开会", day(2, 9, 0), category = "工作"))
        val details = details()
        fun text(id: Int) = details.findViewById<TextView>(id).text.toString()
        assertEquals("开会", text(R.id.schedule_details_name))
        assertEquals("正点提醒", text(R.id.schedule_details_remind_tip))
        assertEquals("不重复", text(R.id.schedule_details_repeat_tip))
        assertEquals("工作", text(R.id.schedule_details_category_tip))

        // reminders off: stored, and no clock is armed for it any more
        details.findViewById<View>(R.id.schedule_details_tip_switch).performClick()
        assertTrue(details.findViewById<View>(R.id.schedule_details_tip_switch).isSelected)
        // single() also shows that the switch updated the one stored schedule rather than adding a
        // second one.
        val off = ScheduleUtils.getScheduleList().single()
        assertTrue(off.iSign)
        // Asking Config to arm the next reminder for the switched-off schedule must leave the
        // shadow AlarmManager with nothing scheduled.
        Config.scheduleNextSchedule(off)
        val alarms = RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        assertTrue(shadowOf(alarms).scheduledAlarms.isEmpty())

        // 编辑 opens the add screen with it; saving replaces it
        details.findViewById<View>(R.id.schedule_details_tv_right_title).performClick()
        val edit = follow(details, AddActivity::class.java)
        val content = edit.findViewById<EditText>(R.id.add_schedule_edit)
        assertEquals("开会", content.text.toString())
        content.setText("周会")
        edit.findViewById<View>(R.id.tv_right_title).performClick()
        val edited = ScheduleUtils.getScheduleList().single()
        // The id 5 is kept and only one row remains, so the save replaced the schedule; iSign
        // stays true from the switch above.
        assertEquals(5, edited.id)
        assertEquals("周会", edited.content)
        assertTrue(edited.iSign)

        // delete asks first, then removes it
        val again = details()
        // again is a second details screen reached from the tab, now showing the edited schedule.
        again.findViewById<View>(R.id.schedule_details_delete).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is CXScheduleDeleteDialog && dialog.isShowing)
        dialog.findViewById<View>(R.id.dialog_btn_positive).performClick()
        assertTrue(ScheduleUtils.getScheduleList().isEmpty())
        // isFinishing shows that the confirmed delete also closes the details screen.
        assertTrue(again.isFinishing)
    }

    @Test
    fun showsAnEndAtMidnightAlsoAfterTheProcessIsRecreated() {
        val end = day(3, 0, 0)
        // Calendar.MONTH is zero-based, so m + 1 is stored as endMonth; for an end on 5 March, m
        // is 2 and endMonth is 3.
        val (y, m, d) = listOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH).map { end.get(it) }
        ScheduleUtils.insertSchedule(schedule(5, "开会", day(2, 9, 0)).apply { endYear = y; endMonth = m + 1; enDay = d })
        var row = listOf<String>()
        // The list row's end text is read inside the hook, before the row is tapped and the
        // details open.
        val shown = details { row = texts(it.window.decorView, R.id.tv_schedule_end) }
        val time = shown.findViewById<TextView>(R.id.schedule_details_time).text.toString()
        // takeLast(6) keeps exactly '0:00结束', which is six characters, so the details must show a
        // midnight end as 0:00 while the list row shows the date.
        assertEquals(listOf("$y-${m + 1}-${d}结束", "0:00结束"), row + time.takeLast(6))

        // the system ends the process: the companion's schedule is gone, the Intent is kept
        ScheduleDetailsActivity::class.java.getDeclaredField("schedule").apply { isAccessible = true }.set(null, null)
        // The line above passes null as the receiver of set, which writes a static field and so
        // empties the class-level schedule. Building from shown.intent then gives the new screen
        // only what the Intent carries, and the name still shows.
        val again = Robolectric.buildActivity(ScheduleDetailsActivity::class.java, shown.intent).setup().get()
        assertEquals("开会", again.findViewById<TextView>(R.id.schedule_details_name).text.toString())
    }
}
