/*
 * Drives ScheduleUtils' stored schedule list through one sequence of insert, re-insert, update and
 * delete, all matched by schedule id and built with the ScheduleScreens fixtures. It assumes the
 * store starts empty, because the first assertion lists only what this test added. Order is
 * checked after every step, so a replace, update or delete that moves entries would fail.
 */
package com.xw.callshow.supershow.util

import com.xw.callshow.supershow.ui.commemorate.ScheduleScreens.day
import com.xw.callshow.supershow.ui.commemorate.ScheduleScreens.schedule
import com.xw.callshow.supershow.ui.commemorate.schedule.bean.RemindSettingBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScheduleUtilsTest {

    /**
     * Mapping to content keeps the order, so each assertion checks both which entries are stored
     * and where they are.
     */
    private fun contents() = ScheduleUtils.getScheduleList().map { it.content }

    @Test
    fun insertUpdateAndDeleteGoById() {
        val begin = day(1, 8, 0)
        ScheduleUtils.insertSchedule(schedule(1, "a", begin, listOf(RemindSettingBean(9, 2, 2), RemindSettingBean(7, 1440))))
        ScheduleUtils.insertSchedule(schedule(2, "b", begin))
        ScheduleUtils.insertSchedule(schedule(3, "c", begin))
        // inserting an id again replaces it (saving an edit), appended at the end
        ScheduleUtils.insertSchedule(schedule(1, "a2", begin, listOf(RemindSettingBean(9, 2, 2), RemindSettingBean(7, 1440))).apply { iSign = true })
        assertEquals(listOf("b", "c", "a2"), contents())
        val a = ScheduleUtils.getScheduleList().last()
        // iSign was set only on the replacing copy, so reading it back shows the stored entry is
        // that copy.
        assertTrue(a.iSign)
        // The second reminder was built with two arguments, and its customType reads back as 0.
        assertEquals(listOf(9 to 2, 7 to 0), a.remindList!!.map { it.type to it.customType })

        // update keeps the place; an unknown id changes nothing
        ScheduleUtils.updateSchedule(schedule(2, "b2", begin))
        // Id 9 was never stored, so the list stays exactly as before.
        ScheduleUtils.updateSchedule(schedule(9, "x", begin))
        assertEquals(listOf("b2", "c", "a2"), contents())

        // delete removes only that id, down to an empty store
        ScheduleUtils.deleteScheduleList(schedule(3, "", begin))
        assertEquals(listOf("b2", "a2"), contents())
        ScheduleUtils.deleteScheduleList(schedule(2, "", begin))
        ScheduleUtils.deleteScheduleList(schedule(1, "", begin))
        // isEmpty is called without a null check, so the list must come back empty, not null, once
        // the last id is deleted.
        assertTrue(ScheduleUtils.getScheduleList().isEmpty())
    }
}
