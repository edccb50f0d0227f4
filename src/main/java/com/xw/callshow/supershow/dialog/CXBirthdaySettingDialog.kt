/*
 * Shows a bottom-anchored birthday picker that only its Cancel and Done buttons can close, with
 * switches for lunar mode and for hiding the year. The constructor's year, month and day seed the
 * picker. Each date change in the picker is written back into those fields and refreshes the
 * "today" marker. On Done the picker's current date is read and passed to the registered
 * OnSelectButtonListener through toDate. Unless the year is ignored, a date that fails the
 * past-date check is not passed on. Cancel only dismisses, and without a listener Done reports
 * nothing.
 */
package com.xw.callshow.supershow.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.util.DateUtils
import com.xw.callshow.supershow.util.ToastUtils
import com.xw.callshow.supershow.view.GregorianLunarCalendarDialog

import java.util.Calendar

import calendarkit.common.lunar.core.data.LunarCalendarData
import calendarkit.common.lunar.core.ext.runWithCheck

/**
 * Description: 生日设置
 */
class CXBirthdaySettingDialog(val activity: Activity?, private var isLunar: Boolean = false, private var isGoneYear: Boolean = false, private var year: Int, private var month: Int, private var day: Int) : Dialog(activity!!, R.style.CXCustomAlertStyle) {
    private var birthdaySettingLunarCalendarSwitch: CheckBox? = null
    private var birthdaySettingIgnoreYearSwitch: CheckBox? = null
    private var birthdaySettingYearMonthDay: GregorianLunarCalendarDialog? = null
    private var birthdaySettingToday: TextView? = null
    /**
     * Captured when the dialog object is constructed and never refreshed, so updateTodayState
     * compares against that moment's date rather than the current one.
     */
    private val calendar: Calendar = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cx_layout_birthday_setting_dialog)
        // With both turned off, only the Cancel and Done buttons can close the dialog.
        this.setCanceledOnTouchOutside(false)
        this.setCancelable(false)
        val dialogWindow = this.window
        val lp = dialogWindow!!.attributes
        // Bottom gravity plus MATCH_PARENT width makes the dialog a full-width sheet along the
        // screen's bottom edge.
        lp.gravity = Gravity.BOTTOM
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT //设置宽度
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT
        initView()
    }

    private fun initView() {
        birthdaySettingLunarCalendarSwitch = findViewById(R.id.birthday_setting_lunar_calendar_switch)
        birthdaySettingIgnoreYearSwitch = findViewById(R.id.birthday_setting_ignore_year_switch)
        birthdaySettingYearMonthDay = findViewById(R.id.birthday_setting_year_mouth_day)
        birthdaySettingToday = findViewById(R.id.birthday_setting_today)
        findViewById<View>(R.id.birthday_setting_cancel).setOnClickListener(ClickListener())
        findViewById<View>(R.id.birthday_setting_done).setOnClickListener(ClickListener())

        // This local calendar shadows the field, so the field keeps "now" for the today check. The
        // month field is 1-based and Calendar months are 0-based: year=1990, month=3, day=5
        // becomes set(1990, 2, 5), which is 5 March 1990.
        val calendar = Calendar.getInstance()
        calendar[year, month - 1] = day
        if (isLunar) {
            // In lunar mode the Gregorian calendar is wrapped in LunarCalendarData and handed over
            // with isGregorian=false.
            birthdaySettingYearMonthDay!!.setCalendarData(LunarCalendarData(calendar), isGregorian = false)
        } else {
            birthdaySettingYearMonthDay!!.setCalendar(calendar)
        }

        // The switches are set before their listeners are attached below, so this initial state
        // does not run the toggle handlers.
        birthdaySettingLunarCalendarSwitch!!.isChecked = isLunar
        birthdaySettingIgnoreYearSwitch!!.isChecked = isGoneYear

        // INVISIBLE hides the year column but keeps its space in the layout.
        if (isGoneYear) {
            birthdaySettingYearMonthDay!!.setNumberPickerYearVisibility(View.INVISIBLE)
        } else {
            birthdaySettingYearMonthDay!!.setNumberPickerYearVisibility(View.VISIBLE)
        }
        updateTodayState()
        birthdaySettingLunarCalendarSwitch!!.setOnCheckedChangeListener { view, isChecked ->
            activity!!.runWithCheck {
                if (isChecked) {
                    birthdaySettingYearMonthDay!!.enableLunarCalendar()
                } else {
                    birthdaySettingYearMonthDay!!.disableLunarCalendar()
                }
            }
        }
        birthdaySettingIgnoreYearSwitch!!.setOnCheckedChangeListener { compoundButton, isChecked ->
            activity!!.runWithCheck {
                if (isChecked) {
                    birthdaySettingYearMonthDay!!.setNumberPickerYearVisibility(View.INVISIBLE)
                } else {
                    birthdaySettingYearMonthDay!!.setNumberPickerYearVisibility(View.VISIBLE)
                }
            }
        }

        // The only place the year, month and day fields change after construction.
        birthdaySettingYearMonthDay!!.setOnDateChangedListener(object : GregorianLunarCalendarDialog.OnDateChangedListener {
            override fun onDateChanged(calendarData: GregorianLunarCalendarDialog.CalendarData) {
                //选中时间改变的监听，选中结果calendarData.calendar
                val dateCalendar = calendarData.calendar

                year = dateCalendar[Calendar.YEAR]
                // Converted back to 1-based, the same convention the constructor arguments use.
                month = dateCalendar[Calendar.MONTH] + 1
                day = dateCalendar[Calendar.DAY_OF_MONTH]
                updateTodayState()

            }
        })

    }

    private fun updateTodayState() {
        // All three parts must match the captured date, for example 2024, 3, 5 against MONTH=2
        // (plus one gives 3).
        if (year == calendar[Calendar.YEAR] && month == calendar[Calendar.MONTH] + 1 && day == calendar[Calendar.DAY_OF_MONTH]) {
            birthdaySettingToday?.visibility = View.VISIBLE
        } else {
            birthdaySettingToday?.visibility = View.INVISIBLE
        }
    }

    inner class ClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.birthday_setting_cancel -> {
                    dismiss()
                }
                R.id.birthday_setting_done -> {
                    // The reported date comes from the picker at click time, not from the year,
                    // month and day fields.
                    val dateCalendar = birthdaySettingYearMonthDay!!.calendarData.calendar
                    listener?.let {
                        // With the year ignored, the date is reported without the past-date check.
                        if (birthdaySettingIgnoreYearSwitch!!.isChecked) {
                            it.toDate(birthdaySettingLunarCalendarSwitch!!.isChecked, birthdaySettingIgnoreYearSwitch!!.isChecked, dateCalendar[Calendar.YEAR], dateCalendar[Calendar.MONTH] + 1, dateCalendar[Calendar.DAY_OF_MONTH])
                        } else {
                            // The string is built without zero padding, e.g. 2024-3-5 rather than
                            // 2024-03-05.
                            if (DateUtils.isBeforeDate("${dateCalendar[Calendar.YEAR]}-${dateCalendar[Calendar.MONTH] + 1}-${dateCalendar[Calendar.DAY_OF_MONTH]}")) {
                                it.toDate(birthdaySettingLunarCalendarSwitch!!.isChecked, birthdaySettingIgnoreYearSwitch!!.isChecked, dateCalendar[Calendar.YEAR], dateCalendar[Calendar.MONTH] + 1, dateCalendar[Calendar.DAY_OF_MONTH])
                            } else {
                                ToastUtils.showShort("不能输入未来的日期")
                            }
                        }
                    }

                    // Runs after every Done branch, so the dialog also closes after the toast and
                    // when no listener is set.
                    dismiss()
                }
            }
        }

    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }
    /**
     * Also public, so it can be assigned directly as well as through setOnSelectButtonListener.
     */
    var listener: OnSelectButtonListener? = null

    /**
     * Month and day are delivered 1-based. The year still comes from the picker when isGoneYear is
     * true.
     */
    interface OnSelectButtonListener {
        /**
         * 返回修改后的日期
         * @param isLunar 是否是农历
         * @param isGoneYear 是否隐藏年份
         * @param year       修改后的年份
         * @param month      修改后的月份
         * @param day        修改后的天
         */
        fun toDate(isLunar: Boolean, isGoneYear: Boolean, year: Int, month: Int, day: Int)
    }
}
