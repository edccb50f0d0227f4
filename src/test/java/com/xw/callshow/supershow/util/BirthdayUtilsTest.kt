/*
 * Robolectric tests of two id-keyed stores and one date count. In BirthdayUtils and
 * CommemorationDayUtils, inserting an existing id replaces the entry and deleting goes by id.
 * DateUtils.getBirthDay counts the days from today to the next occurrence of a month and day. The
 * second test derives all its expectations from LocalDate.now(), so it holds on any run date.
 */
package com.xw.callshow.supershow.util

import com.xw.callshow.supershow.ui.commemorate.birthday.bean.Birthday
import com.xw.callshow.supershow.ui.commemorate.commemoration.bean.CommemorationDay
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate
import java.time.temporal.ChronoUnit

@RunWith(RobolectricTestRunner::class)
class BirthdayUtilsTest {

    @Test
    fun storesReplaceAndDeleteById() {
        // Inserting id 1 again replaces 甲 with 甲二, and the replacement ends up after id 2 in the
        // list.
        BirthdayUtils.insertBirthday(Birthday(1, "甲", 1990, 1, 2, arrayListOf(0)))
        BirthdayUtils.insertBirthday(Birthday(2, "乙", 1991, 3, 4, arrayListOf()))
        BirthdayUtils.insertBirthday(Birthday(1, "甲二", 1992, 5, 6, arrayListOf(1, 7)).apply { isLunar = true; isGoneYear = true })
        val birthdays = BirthdayUtils.getBirthdayList()
        assertEquals(listOf(2 to "乙", 1 to "甲二"), birthdays.map { it.id to it.nickName })
        // Every field of the replacement comes back: year, month, day, the days list and both
        // flags.
        with(birthdays[1]) { assertTrue(listOf(mYear, mMonth, mDay) + days == listOf(1992, 5, 6, 1, 7) && isLunar && isGoneYear) }
        // Deletion matches on id alone; the argument's other fields are blank.
        BirthdayUtils.deleteBirthdayList(Birthday(2, "", 0, 0, 0, arrayListOf()))
        assertEquals(listOf(1), BirthdayUtils.getBirthdayList().map { it.id })
        BirthdayUtils.deleteBirthdayList(birthdays[1])
        assertTrue(BirthdayUtils.getBirthdayList().isEmpty())

        // Commemoration days follow the same rules: a repeated id replaces the entry and deletion
        // goes by id.
        for ((id, name) in listOf(1 to "甲", 2 to "乙", 1 to "甲二")) {
            CommemorationDayUtils.insertCommemorationDay(CommemorationDay(id, name, 2010, 1, 2, arrayListOf(3)).apply { isLunar = true })
        }
        CommemorationDayUtils.deleteCommemorationDayList(CommemorationDay(2, "", 0, 0, 0, arrayListOf()))
        val day = CommemorationDayUtils.getCommemorationDayList().single()
        assertTrue(day.id == 1 && day.nickName == "甲二" && day.isLunar && day.days == listOf(3))
    }

    @Test
    fun birthDayCountsDaysToTheNextOneAcrossTheYearEnd() {
        val today = LocalDate.now()
        // Today's month and day give 0, not a year ahead.
        assertEquals(0, DateUtils.getBirthDay("2000-${today.monthValue}-${today.dayOfMonth}"))
        // the year plays no part
        val newYear = if (today.dayOfYear == 1) today else LocalDate.of(today.year + 1, 1, 1)
        // 1 January counts to the coming new year, or gives 0 when today is 1 January.
        assertEquals(ChronoUnit.DAYS.between(today, newYear).toInt(), DateUtils.getBirthDay("1999-1-1"))
        // 31 December of this year is never behind today, so the count stays within this year.
        assertEquals(ChronoUnit.DAYS.between(today, LocalDate.of(today.year, 12, 31)).toInt(), DateUtils.getBirthDay("1980-12-31"))
        val tomorrow = today.plusDays(1)
        assertEquals(1, DateUtils.getBirthDay("2000-${tomorrow.monthValue}-${tomorrow.dayOfMonth}"))
        val yesterday = today.minusDays(1)
        // Yesterday's date wraps to next year: 365 days, or 364 when the year after today has no
        // 29 February.
        assertTrue(DateUtils.getBirthDay("2000-${yesterday.monthValue}-${yesterday.dayOfMonth}") in 364..365)
    }
}
