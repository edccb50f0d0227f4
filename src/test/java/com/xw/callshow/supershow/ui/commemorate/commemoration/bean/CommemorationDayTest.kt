/*
 * Checks CommemorationDay's natural order by sorting five days built 28 years back, placed around
 * today.
 */
package com.xw.callshow.supershow.ui.commemorate.commemoration.bean

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class CommemorationDayTest {

    private fun day(id: Int, inDays: Long): CommemorationDay {
        val d = LocalDate.now().plusDays(inDays).minusYears(28)
        return CommemorationDay(id, "d$id", d.year, d.monthValue, d.dayOfMonth, arrayListOf())
    }

    @Test
    fun naturalOrderIsNearestAnniversaryThenId() {
        // yesterday's anniversary is a year away; today's comes first; equal counts go by id
        val days = arrayListOf(day(4, 30), day(3, -1), day(2, 0), day(1, 30), day(5, 1))
        days.sort()
        // Days left are 0 for id 2, 1 for id 5, 30 for ids 1 and 4 (id 1 first), and about 364 for
        // id 3.
        assertEquals(listOf(2, 5, 1, 4, 3), days.map { it.id })
    }
}
