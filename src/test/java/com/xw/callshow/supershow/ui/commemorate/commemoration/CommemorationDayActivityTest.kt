/*
 * Walks the commemoration-day list through several steps, checking rows and CommemorationDayUtils
 * after each one. It tries a save without a name, picks a lunar date in the date dialog, adds a
 * second day from the title popup, edits one day and deletes by swipe and through delete mode.
 * menu opens the title popup and returns one of its items. save fills in the nickname, taps save
 * and replays the list's pause-to-resume cycle so the list reloads before it is read.
 */
package com.xw.callshow.supershow.ui.commemorate.commemoration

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
import com.xw.callshow.supershow.ui.commemorate.CommemorateScreens.pickDate
import com.xw.callshow.supershow.ui.commemorate.CommemorateScreens.rows
import com.xw.callshow.supershow.ui.commemorate.CommemorateScreens.tap
import com.xw.callshow.supershow.ui.commemorate.CommemorateScreens.texts
import com.xw.callshow.supershow.ui.commemorate.add.AddActivity
import com.xw.callshow.supershow.util.CXLunarUtil
import com.xw.callshow.supershow.util.CommemorationDayUtils
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class CommemorationDayActivityTest {

    @Test
    fun addsEditsAndDeletesCommemorationDays() {
        grantStorage()
        val main = openCommemorateTab()
        val controller = follow<CommemorationDayActivity>(main, main.findViewById(R.id.tv_jnr_more))
        val list = controller.get()
        val rv = list.findViewById<RecyclerView>(R.id.rcv_commemoration_day_list)
        val title = list.findViewById<View>(R.id.tv_commemoration_day_right_title)
        fun menu(item: Int): View {
            tap(title)
            return shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById(item)
        }
        fun save(add: AddActivity, name: String) {
            add.findViewById<EditText>(R.id.add_commemoration_day_input_nickname).setText(name)
            tap(add.findViewById(R.id.tv_right_title))
            controller.pause().stop().restart().resume() // back on the list
        }
        // A fresh start shows the empty view, which also serves as the first add entry.
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.ll_commemoration_day_empty).visibility)

        // add from the empty list, a lunar date picked in the dialog
        var add = follow<AddActivity>(list, list.findViewById(R.id.ll_commemoration_day_empty)).get()
        // A save tapped while the name is still empty is expected to be refused.
        tap(add.findViewById(R.id.tv_right_title))
        assertEquals(1, ShadowToast.shownToastCount()) // '请输入纪念日名称' once
        val date = add.findViewById<TextView>(R.id.add_commemoration_day_choose_date)
        val wedding = LocalDate.now().plusDays(1).minusYears(28) // its anniversary is tomorrow
        tap(date)
        // pickDate is given the dialog's date picker, its lunar switch, its OK button and the date
        // to set, with the switch turned on.
        pickDate(R.id.commemoration_day_year_month_day, R.id.commemoration_day_lunar_calendar_switch,
            R.id.commemoration_day_dialog_ok, wedding, lunar = true)
        // The date label shows the year followed by the first two lunar parts, and the second
        // label keeps the solar date.
        val l = CXLunarUtil.solarToLunar(wedding.year, wedding.monthValue, wedding.dayOfMonth)
        assertEquals("${wedding.year}年${l[0]}${l[1]}", date.text.toString())
        assertEquals("公历：${wedding.year}年${wedding.monthValue}月${wedding.dayOfMonth}日",
            add.findViewById<TextView>(R.id.add_commemoration_day_lunar_calendar).text.toString())
        // check1 is ticked here and must still be ticked when the day is opened for editing later.
        tap(add.findViewById(R.id.add_commemoration_day_check1))
        save(add, "结婚")
        assertEquals(listOf("结婚"), rows(rv).texts(R.id.tv_commemoration_day_name))
        assertEquals(listOf("${wedding.year}年${l[0]}${l[1]} (${wedding.monthValue}月${wedding.dayOfMonth}日)"),
            rows(rv).texts(R.id.tv_commemoration_day_date))
        assertEquals(listOf("1 天后"), rows(rv).texts(R.id.tv_commemoration_day_remaining))

        // add from the title popup, today's date; rows come nearest anniversary first
        save(follow<AddActivity>(list, menu(R.id.bir_popup_item_add)).get(), "相识")
        // The popup's add leaves the date at its default, which the '今天' below shows is today; 相识
        // at 0 days left sorts before 结婚 at 1.
        assertEquals(listOf("相识", "结婚"), rows(rv).texts(R.id.tv_commemoration_day_name))
        assertEquals(listOf("今天", "1 天后"), rows(rv).texts(R.id.tv_commemoration_day_remaining))

        // a row opens the add screen on it and saves it under its id
        add = follow<AddActivity>(list, rows(rv)[1].findViewById(R.id.commemoration_day_item_edit)).get()
        // Row 1 is 结婚, and the add screen opens already filled with it.
        assertEquals("结婚", add.findViewById<EditText>(R.id.add_commemoration_day_input_nickname).text.toString())
        assertTrue(add.findViewById<CheckBox>(R.id.add_commemoration_day_check1).isChecked)
        save(add, "结婚纪念")
        assertEquals(listOf("相识", "结婚纪念"), rows(rv).texts(R.id.tv_commemoration_day_name))
        // Sorting by id makes the check independent of storage order; 结婚 kept id 1 through the
        // edit, and 相识 has id 2.
        assertEquals(listOf(1 to "结婚纪念", 2 to "相识"),
            CommemorationDayUtils.getCommemorationDayList().map { it.id to it.nickName }.sortedBy { it.first })

        // swiped open, a row deletes after the confirmation
        rows(rv)[0].findViewById<SwipeRevealLayout>(R.id.swipe_layout).open(true)
        // Row 0 is 相识, which is due today.
        tap(rows(rv)[0].findViewById(R.id.tv_commemoration_day_item_delete))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive))
        assertEquals(listOf("结婚纪念"), rows(rv).texts(R.id.tv_commemoration_day_name))

        // delete mode: select, delete after the confirmation
        tap(menu(R.id.bir_popup_item_delete))
        // In delete mode the row's edit view selects the row instead of opening the add screen.
        tap(rows(rv)[0].findViewById(R.id.commemoration_day_item_edit))
        tap(list.findViewById(R.id.commemoration_day_list_delete_now))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive))
        assertTrue(CommemorationDayUtils.getCommemorationDayList().isEmpty())
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.ll_commemoration_day_empty).visibility)

        // delete mode ended with the list: a day added next opens for editing
        save(follow<AddActivity>(list, list.findViewById(R.id.ll_commemoration_day_empty)).get(), "订婚")
        // follow has to find an add screen started by this tap, on the same view that selected a
        // row while delete mode was on.
        follow<AddActivity>(list, rows(rv)[0].findViewById(R.id.commemoration_day_item_edit))
    }
}
