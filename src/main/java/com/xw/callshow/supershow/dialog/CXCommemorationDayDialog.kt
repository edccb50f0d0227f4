/*
 * Bottom dialog for picking a commemoration day on a Gregorian or lunar date picker and handing
 * the choice to OnSelectButtonListener. The constructor's 1-based year, month and day seed the
 * picker in initView. The lunar switch flips the picker between calendars, and each picker change
 * rewrites those three fields and refreshes the today marker. On OK the picker's date is checked
 * with DateUtils.isBeforeDate and, if accepted, reported with the switch state. Touching outside
 * or pressing back does not close the dialog.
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
import lib.common.calendar.calendar.util.PermissionUtils

/**
 * context is forced non-null here and in the handlers, so a null Activity fails at construction.
 */
class CXCommemorationDayDialog(
    val context: Activity?,
    private var isLunar: Boolean = false,
    private var year: Int,
    private var month: Int,
    private var day: Int
) : Dialog(context!!, R.style.CustomDialog) {

    private var commemorationDayLunarCalendarSwitch: CheckBox? = null
    private var commemorationDayYearMonthDay: GregorianLunarCalendarDialog? = null
    private var commemorationDayToday: TextView? = null

    /**
     * Captured once when the dialog is built; updateTodayState compares against this moment, not
     * the current clock.
     */
    private val mCalendar: Calendar = Calendar.getInstance()

    var listener: OnSelectButtonListener? = null

    /**
     * One instance per button; the view id decides between cancel and confirm.
     */
    inner class ClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.commemoration_day_dialog_cancel -> dismiss()
                R.id.commemoration_day_dialog_ok -> {
                    // Reading, reporting and dismiss all run inside the block passed to
                    // runWithPermission, so OK leaves the dialog open unless that block runs.
                    PermissionUtils.runWithPermission(context!!) {
                        val bean = commemorationDayYearMonthDay!!.calendarData
                        val calendar = bean.calendar
                        if (listener != null) {
                            // Calendar.MONTH is 0-based, hence the +1; 5 March 2020 becomes
                            // "2020-3-5", without zero padding. If the check fails, a toast
                            // rejects future dates and nothing is reported.
                            if (DateUtils.isBeforeDate(calendar.get(Calendar.YEAR).toString() + "-"+ (calendar.get(Calendar.MONTH) + 1).toString() +"-"+ calendar.get(Calendar.DATE).toString())) {
                                listener!!.toDate(commemorationDayLunarCalendarSwitch!!.isChecked, calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DATE))
                            } else {
                                ToastUtils.showShort("不能输入未来的日期")
                            }
                        }
                        // Runs whether or not a listener is set or the date was accepted.
                        dismiss()
                    }
                }
            }
        }
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    private fun initView() {
        commemorationDayLunarCalendarSwitch =
            findViewById(R.id.commemoration_day_lunar_calendar_switch)
        commemorationDayYearMonthDay = findViewById(R.id.commemoration_day_year_month_day)
        commemorationDayToday = findViewById<TextView>(R.id.commemoration_day_today)
        findViewById<View>(R.id.commemoration_day_dialog_cancel).setOnClickListener(
            ClickListener()
        )
        findViewById<View>(R.id.commemoration_day_dialog_ok).setOnClickListener(ClickListener())
        val calendar = Calendar.getInstance()
        // month is 1-based in this class but 0-based in Calendar, so 3 here means March.
        calendar.set(year, month - 1, day)
        if (isLunar) {
            commemorationDayYearMonthDay!!.setCalendarData(LunarCalendarData(calendar), false)
        } else {
            commemorationDayYearMonthDay!!.setCalendar(calendar)
        }
        // Set before the change listener below is attached, so seeding the switch does not trigger
        // the permission block.
        commemorationDayLunarCalendarSwitch!!.isChecked = isLunar
        updateTodayState()

        commemorationDayLunarCalendarSwitch!!.setOnCheckedChangeListener { _, isChecked ->
            PermissionUtils.runWithPermission(
                context!!
            ) {
                if (isChecked) {
                    commemorationDayYearMonthDay!!.enableLunarCalendar()
                } else {
                    commemorationDayYearMonthDay!!.disableLunarCalendar()
                }
            }
        }

        commemorationDayYearMonthDay!!.setOnDateChangedListener(object :
            GregorianLunarCalendarDialog.OnDateChangedListener {
            override fun onDateChanged(calendarData: GregorianLunarCalendarDialog.CalendarData) {
                val calendar = calendarData.calendar
                // Keeps the fields 1-based like the constructor arguments so updateTodayState can
                // compare them directly.
                year = calendar.get(Calendar.YEAR)
                month = calendar.get(Calendar.MONTH) + 1
                day = calendar.get(Calendar.DATE)
                updateTodayState()
            }
        })

    }

    /**
     * INVISIBLE rather than GONE keeps the marker's space, so the layout does not shift as the
     * date changes.
     */
    private fun updateTodayState() {
        if (year == mCalendar.get(Calendar.YEAR) && month == mCalendar.get(Calendar.MONTH) + 1 && day == mCalendar.get(
                Calendar.DATE
            )
        ) {
            if (commemorationDayToday != null) {
                commemorationDayToday!!.visibility = View.VISIBLE
            }
        } else {
            if (commemorationDayToday != null) {
                commemorationDayToday!!.visibility = View.INVISIBLE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cx_dialog_commemoration_day_a)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val window = this.window
        // Bottom gravity, full width and content height make the dialog sit along the bottom edge
        // of the screen.
        val lp = window!!.attributes
        lp.gravity = Gravity.BOTTOM
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT
        initView()
    }

    interface OnSelectButtonListener {
        fun toDate(isLunar: Boolean, year: Int, month: Int, day: Int)
    }
}
