/*
 * Opens the schedule list from the commemorate tab and checks its empty state. It then stores
 * three schedules directly and replays the return to the list, checking the grouping and order of
 * the rows.
 */
package com.xw.callshow.supershow.ui.commemorate.schedule

import android.view.View
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.ui.commemorate.ScheduleScreens.openCommemorateTab
import com.xw.callshow.supershow.ui.commemorate.ScheduleScreens.schedule
import com.xw.callshow.supershow.ui.commemorate.ScheduleScreens.texts
import com.xw.callshow.supershow.util.ScheduleUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ScheduleActivityTest {

    /**
     * month is 1-based here and is shifted to Calendar's 0-based month; clear() first zeroes the
     * seconds and milliseconds, so only the given fields count.
     */
    private fun at(year: Int, month: Int, day: Int, hour: Int, minute: Int): Calendar =
        Calendar.getInstance().apply { clear(); set(year, month - 1, day, hour, minute) }

    @Test
    fun listsSchedulesGroupedByDateInDateOrderAndShowsTheEmptyState() {
        val main = openCommemorateTab()
        main.findViewById<View>(R.id.tv_rc_more).performClick()
        // The list is built from the Intent the tab started, so the test can drive its lifecycle
        // through controller later.
        val controller = Robolectric.buildActivity(ScheduleActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val list = controller.get()
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.ll_schedule_empty).visibility)
        assertEquals(View.GONE, list.findViewById<View>(R.id.rcv_schedule_list).visibility)

        // stored out of order: "2030年11月2日" sorts before "2030年1月20日" as text, 14:05 before 9:30
        ScheduleUtils.insertSchedule(schedule(1, "复诊", at(2030, 11, 2, 14, 5)))
        ScheduleUtils.insertSchedule(schedule(2, "年会", at(2030, 1, 20, 18, 0)))
        ScheduleUtils.insertSchedule(schedule(3, "体检", at(2030, 11, 2, 9, 30)))
        controller.pause().stop().restart().start().resume() // back from the add screen
        // Lets any work queued on the main looper by the resumed screen run before the rows are
        // read.
        ShadowLooper.idleMainLooper()

        assertEquals(View.GONE, list.findViewById<View>(R.id.ll_schedule_empty).visibility)
        // Each date appears once, above its schedules in time order; 2030年11月2日 heads both 9:30 体检
        // and 14:05 复诊.
        assertEquals(
            listOf("2030年1月20日", "18:00", "年会", "2030年11月2日", "9:30", "体检", "14:05", "复诊"),
            texts(list.findViewById(R.id.rcv_schedule_list), R.id.tv_date, R.id.tv_time, R.id.tv_schedule_content)
        )
    }
}
