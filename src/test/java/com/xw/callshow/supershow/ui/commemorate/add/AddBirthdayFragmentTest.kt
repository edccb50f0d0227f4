/*
 * Drives AddActivity's birthday form as the user reaches it from the commemorate tab, then reads
 * what BirthdayUtils stored. Taps go through CommemorateScreens so the repeat-click guard is
 * passed, and dates are chosen by setting the dialog's wheels and confirming. The tests cover
 * refused saves, the lunar display, the saved fields, a single save per press and a recreated
 * screen keeping the record it was started with.
 */
package com.xw.callshow.supershow.ui.commemorate.add

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.ui.commemorate.CommemorateScreens.follow
import com.xw.callshow.supershow.ui.commemorate.CommemorateScreens.grantStorage
import com.xw.callshow.supershow.ui.commemorate.CommemorateScreens.idle
import com.xw.callshow.supershow.ui.commemorate.CommemorateScreens.openCommemorateTab
import com.xw.callshow.supershow.ui.commemorate.CommemorateScreens.pickDate
import com.xw.callshow.supershow.ui.commemorate.CommemorateScreens.tap
import com.xw.callshow.supershow.ui.commemorate.birthday.bean.Birthday
import com.xw.callshow.supershow.util.BirthdayUtils
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class AddBirthdayFragmentTest {

    @Test
    fun addsABirthdayPickedInTheDateDialog() {
        grantStorage()
        val main = openCommemorateTab()
        val add = follow<AddActivity>(main, main.findViewById(R.id.tv_sr_add)).get()
        fun text(id: Int) = add.findViewById<TextView>(id).text.toString()
        val date = add.findViewById<TextView>(R.id.add_birthday_choose_date)
        val today = LocalDate.now()
        // A new birthday starts on today's date, shown as year, month and day.
        assertEquals("${today.year}年${today.monthValue}月${today.dayOfMonth}日", date.text.toString())
        assertEquals("今天生日", text(R.id.add_birthday_remaining))

        // no name: refused
        tap(add.findViewById(R.id.tv_right_title))
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast())
        assertTrue(BirthdayUtils.getBirthdayList().isEmpty())
        assertFalse(add.isFinishing)

        // tomorrow: refused, the date stays
        tap(date)
        pickDate(R.id.birthday_setting_year_mouth_day, R.id.birthday_setting_lunar_calendar_switch,
            R.id.birthday_setting_done, today.plusDays(1))
        // A future date is refused with a toast, and the date shown before stays.
        assertEquals("不能输入未来的日期", ShadowToast.getTextOfLatestToast())
        assertEquals("${today.year}年${today.monthValue}月${today.dayOfMonth}日", date.text.toString())

        // 2000-2-5 was the lunar new year of a dragon year
        tap(date)
        pickDate(R.id.birthday_setting_year_mouth_day, R.id.birthday_setting_lunar_calendar_switch,
            R.id.birthday_setting_done, LocalDate.of(2000, 2, 5), lunar = true)
        // With the lunar switch on, the date line shows the lunar form and a second line shows the
        // Gregorian date. The zodiac and constellation lines follow from that date.
        assertEquals("2000年正月初一", date.text.toString())
        assertEquals("公历：2000年2月5日", text(R.id.add_birthday_gregorian_calendar))
        assertEquals(View.VISIBLE, add.findViewById<View>(R.id.add_birthday_chinese_zodiac).visibility)
        assertEquals("生肖：龙", text(R.id.add_birthday_chinese_zodiac))
        assertEquals("星座：水瓶座", text(R.id.add_birthday_constellation))

        // The space in the typed name is removed when the record is saved.
        add.findViewById<EditText>(R.id.add_birthday_input_name).setText("小 明")
        tap(add.findViewById<CheckBox>(R.id.add_birthday_check2))
        tap(add.findViewById<CheckBox>(R.id.add_birthday_check4))
        tap(add.findViewById(R.id.tv_right_title))

        // single fails if zero or several records were saved. The first record gets id 1, and the
        // two ticked boxes are stored as the list [1, 7].
        val saved = BirthdayUtils.getBirthdayList().single()
        assertEquals(1, saved.id)
        assertEquals("小明", saved.nickName)
        assertEquals(listOf(2000, 2, 5), listOf(saved.mYear, saved.mMonth, saved.mDay))
        assertTrue(saved.isLunar)
        assertFalse(saved.isGoneYear)
        assertEquals(listOf(1, 7), saved.days)
        assertTrue(add.isFinishing)
    }

    @Test
    fun savingRunsOnceForBothStoragePermissions() {
        grantStorage()
        val main = openCommemorateTab()
        val add = follow<AddActivity>(main, main.findViewById(R.id.tv_sr_add)).get()
        tap(add.findViewById(R.id.tv_right_title))
        // The refused save shows exactly one toast.
        assertEquals(1, ShadowToast.shownToastCount()) // '请输入姓名' once

        add.findViewById<EditText>(R.id.add_birthday_input_name).setText("小红")
        tap(add.findViewById(R.id.tv_right_title))
        // single fails if the record was saved twice. The toast count stays at one, so the
        // successful save shows no toast.
        assertEquals("小红", BirthdayUtils.getBirthdayList().single().nickName)
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun aRecreatedScreenKeepsThePassedRecord() {
        val main = openCommemorateTab()
        // There is no storage grant here, because nothing is saved; only the record passed in the
        // intent is shown.
        AddActivity.actionStartBirthday(main, 1, Birthday(7, "小明", 2000, 2, 5, arrayListOf(1)))
        val add = Robolectric.buildActivity(AddActivity::class.java, shadowOf(main).nextStartedActivity)
            .setup().recreate().get()
        idle()
        // The title stays "创建生日" even when a record is passed in.
        assertEquals("创建生日", add.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("小明", add.findViewById<EditText>(R.id.add_birthday_input_name).text.toString())
    }
}
