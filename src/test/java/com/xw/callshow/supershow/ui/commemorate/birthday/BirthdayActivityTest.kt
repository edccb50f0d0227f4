/*
 * Exercises the birthday list screen end to end. seed writes birthdays straight into BirthdayUtils
 * relative to today, and the screen is opened from the commemorate tab's more link. The first test
 * covers the default order and row texts, the title popup's sorts and its add entry, edit and
 * delete from a swiped row, and delete mode with select-all and a confirmation. Whenever the list
 * must reload after another screen, it replays the list's pause-to-resume cycle. The second test
 * checks the tie order when many birthdays fall on the same reminder day.
 */
package com.xw.callshow.supershow.ui.commemorate.birthday

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.ui.commemorate.CommemorateScreens.follow
import com.xw.callshow.supershow.ui.commemorate.CommemorateScreens.grantStorage
import com.xw.callshow.supershow.ui.commemorate.CommemorateScreens.openCommemorateTab
import com.xw.callshow.supershow.ui.commemorate.CommemorateScreens.rows
import com.xw.callshow.supershow.ui.commemorate.CommemorateScreens.tap
import com.xw.callshow.supershow.ui.commemorate.CommemorateScreens.texts
import com.xw.callshow.supershow.ui.commemorate.add.AddActivity
import com.xw.callshow.supershow.ui.commemorate.birthday.bean.Birthday
import com.xw.callshow.supershow.util.BirthdayUtils
import com.xw.callshow.supershow.util.CXLunarUtil
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class BirthdayActivityTest {

    /** A birthday due in [inDays] days (28 years back keeps leap days). */
    private fun seed(id: Int, name: String, inDays: Long, lunar: Boolean = false, goneYear: Boolean = false): LocalDate {
        // 28 is a multiple of four, so a 29 February taken 28 years back is again 29 February
        // rather than being clamped to the 28th.
        val d = LocalDate.now().plusDays(inDays).minusYears(28)
        BirthdayUtils.insertBirthday(Birthday(id, name, d.year, d.monthValue, d.dayOfMonth, arrayListOf(1)).apply {
            isLunar = lunar
            isGoneYear = goneYear
        })
        return d
    }

    @Test
    fun listShowsSortsEditsAndDeletesBirthdays() {
        val zhang = seed(1, "张三", 3)
        val qiang = seed(2, "阿强", 0, goneYear = true)
        val li = seed(3, "李四", -1, lunar = true) // yesterday: next one is a year away
        val main = openCommemorateTab()
        val controller = follow<BirthdayActivity>(main, main.findViewById(R.id.tv_sr_more))
        val list = controller.get()
        val rv = list.findViewById<RecyclerView>(R.id.rcv_birthday_list)
        val title = list.findViewById<TextView>(R.id.tv_birthday_right_title)
        fun names() = rows(rv).texts(R.id.tv_nick_name)
        fun menu(item: Int): View {
            tap(title)
            return shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById(item)
        }

        // newest first; lunar date with the solar one, year hidden, zodiac and sign, days left
        assertEquals(listOf("李四", "阿强", "张三"), names())
        // solarToLunar's first two parts are joined after the year to form the lunar label; the
        // solar date follows in brackets.
        val lunar = CXLunarUtil.solarToLunar(li.year, li.monthValue, li.dayOfMonth)
        assertEquals(listOf("${li.year}年${lunar[0]}${lunar[1]} (${li.monthValue}月${li.dayOfMonth}日)",
            "${qiang.monthValue}月${qiang.dayOfMonth}日", "${zhang.year}年${zhang.monthValue}月${zhang.dayOfMonth}日"),
            rows(rv).texts(R.id.tv_birthday))
        val tips = rows(rv).texts(R.id.tv_tip) // zodiac (year shown) and sign
        // The zodiac sign is looked up by year % 12 in a table that starts at 猴; for 1996, 1996 %
        // 12 = 4 gives 鼠. The second row's tip must be two characters followed by 座.
        assertTrue(tips[0].startsWith("${"猴鸡狗猪鼠牛虎兔龙蛇马羊"[li.year % 12]}，") && tips[1].matches(Regex("..座")))
        val left = rows(rv).texts(R.id.tv_enter_tips)
        // Yesterday's date next comes round in 364 days, or in 365 when a 29 February falls
        // between, so both counts are accepted.
        assertTrue(left[0], left[0].matches(Regex("36[45] 天后")))
        assertEquals(listOf("今天出生", "3 天后"), left.drop(1))

        tap(menu(R.id.sort_by_reminder_time_tv))
        // By days left: 阿强 is due today (0), 张三 in 3 days and 李四 about a year away.
        assertEquals(listOf("阿强", "张三", "李四"), names())
        tap(menu(R.id.sort_by_name_tv))
        assertEquals(listOf("阿强", "李四", "张三"), names()) // by pinyin: a, li, zhang
        val add = follow<AddActivity>(list, menu(R.id.add_birthday_tv)).get()
        assertEquals("创建生日", add.findViewById<TextView>(R.id.tv_title).text.toString())

        // swiped open, a row edits: the add screen opens on it and saves it under its id
        grantStorage()
        // In name order, row 1 is 李四.
        var row = rows(rv)[1]
        row.findViewById<SwipeRevealLayout>(R.id.swipe_layout).open(true)
        val edit = follow<AddActivity>(list, row.findViewById(R.id.ll_birthday_edit)).get()
        val name = edit.findViewById<EditText>(R.id.add_birthday_input_name)
        assertEquals("李四", name.text.toString())
        // check2 is expected to be checked for 李四, the only birthday seeded as lunar.
        assertTrue(edit.findViewById<CheckBox>(R.id.add_birthday_check2).isChecked)
        name.setText("李小四")
        tap(edit.findViewById(R.id.tv_right_title))
        // This cycle stands in for coming back from the add screen. The list reloads in its
        // default newest-first order, by id 3, 2, 1, and not by name.
        controller.pause().stop().restart().resume()
        assertEquals(listOf("李小四", "阿强", "张三"), names())
        // Three stored birthdays after the save show that the edit replaced 李四 under its id
        // instead of adding a new one.
        assertEquals(3, BirthdayUtils.getBirthdayList().size)

        // ... or deletes after the confirmation
        row = rows(rv)[2]
        // After the reload, row 2 is 张三.
        row.findViewById<SwipeRevealLayout>(R.id.swipe_layout).open(true)
        tap(row.findViewById(R.id.ll_birthday_delete))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive))
        assertEquals(listOf("李小四", "阿强"), names())

        // delete mode: select every row, delete them after the confirmation
        tap(menu(R.id.delete_birthday_tv))
        assertEquals("取消", title.text.toString())
        assertEquals(View.VISIBLE, rows(rv)[0].findViewById<View>(R.id.cb_select).visibility)
        controller.pause().stop().restart().resume() // left and back: fresh rows still in delete mode
        assertEquals(View.VISIBLE, rows(rv)[0].findViewById<View>(R.id.cb_select).visibility)
        val deleteNow = list.findViewById<View>(R.id.birthday_list_delete_now)
        assertFalse(deleteNow.isEnabled)
        // In delete mode a tap selects a row. One of two selected enables the delete button but
        // leaves the select-all box clear; selecting the second row checks that box.
        tap(rows(rv)[0].findViewById(R.id.rl_birthday_item))
        assertTrue(deleteNow.isEnabled)
        assertFalse(list.findViewById<CheckBox>(R.id.birthday_list_check).isChecked)
        tap(rows(rv)[1].findViewById(R.id.rl_birthday_item))
        assertTrue(list.findViewById<CheckBox>(R.id.birthday_list_check).isChecked)
        tap(deleteNow)
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive))
        assertTrue(BirthdayUtils.getBirthdayList().isEmpty())
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.ll_birthday_empty).visibility)

        // delete mode ended with the list: a birthday added next opens for editing
        follow<AddActivity>(list, list.findViewById(R.id.ll_birthday_empty)).get().run {
            findViewById<EditText>(R.id.add_birthday_input_name).setText("王五")
            tap(findViewById(R.id.tv_right_title))
        }
        controller.pause().stop().restart().resume()
        // follow must find the add screen opened by this row tap, so the tap now edits rather than
        // selects.
        follow<AddActivity>(list, rows(rv)[0].findViewById(R.id.rl_birthday_item))
    }

    @Test
    fun sortsByReminderTimeWhenDatesRepeat() {
        (1..32).forEach { seed(it, "$it", it % 3L) }
        val main = openCommemorateTab()
        val list = follow<BirthdayActivity>(main, main.findViewById(R.id.tv_sr_more)).get()
        tap(list.findViewById(R.id.tv_birthday_right_title))
        tap(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            .findViewById(R.id.sort_by_reminder_time_tv))
        // it % 3 puts ids 3, 6, …, 30 due today and the rest 1 or 2 days out. Of the ten due
        // today, 30 has the highest id and must come first, so ties keep the newest-first order.
        assertEquals("30", rows(list.findViewById(R.id.rcv_birthday_list)).texts(R.id.tv_nick_name)[0])
    }
}
