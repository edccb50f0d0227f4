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
import com.xw.callshow.supershow.ui.commemorate.schedule.ScheduleActivity
import com.xw.callshow.supershow.util.Config
import com.xw.callshow.supershow.util.ScheduleUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ScheduleDetailsActivityTest {

    private fun details(): ScheduleDetailsActivity {
        val main = openCommemorateTab()
        main.findViewById<View>(R.id.ll_rc).performClick()
        val list = follow(main, ScheduleActivity::class.java)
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
        val off = ScheduleUtils.getScheduleList().single()
        assertTrue(off.iSign)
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
        assertEquals(5, edited.id)
        assertEquals("周会", edited.content)
        assertTrue(edited.iSign)

        // delete asks first, then removes it
        val again = details()
        again.findViewById<View>(R.id.schedule_details_delete).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is CXScheduleDeleteDialog && dialog.isShowing)
        dialog.findViewById<View>(R.id.dialog_btn_positive).performClick()
        assertTrue(ScheduleUtils.getScheduleList().isEmpty())
        assertTrue(again.isFinishing)
    }
}
