/*
 * Shows a bottom-anchored dialog that cannot be cancelled, where the user picks either a start or
 * an end date and time, and reports the choice through OnSelectButtonListener. The constructor
 * carries both the stored start values and the stored end values. type picks which set seeds the
 * pickers, and the other set is the bound the confirm button checks against. initView finds the
 * views, seeds the five pickers and wires listeners so that each date change refits the day range
 * through initFebruaryDays and refreshes the weekday text through updateTodayState.
 */
package com.xw.callshow.supershow.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.TextView

import com.shawnlin.numberpicker.NumberPicker
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.util.DateUtils
import com.xw.callshow.supershow.util.ToastUtils

import java.util.Calendar

/**
 * type 1 means start mode and any other value means end mode. A zero in any begin or end field
 * counts as unset when the pickers are seeded, but the zero still goes into the comparison strings
 * built on confirm.
 */
class CXBeginEndSettingDateDialog(
    context: Context,
    private val type: Int = 1,
    private val beginYear: Int,
    private val beginMonth: Int,
    private val beginDay: Int,
    private val beginHours: Int,
    private val beginMinutes: Int,
    private val endYear: Int,
    private val endMonth: Int,
    private val endDay: Int,
    private val endHours: Int,
    private val endMinutes: Int
) :
    Dialog(context, R.style.MyDialog) {

    /**
     * This is public and can also be set through setOnSelectButtonListener. It is read only when
     * confirm is pressed, so it may be assigned after the dialog is shown.
     */
    var listener: OnSelectButtonListener? = null
    private var beginEndDateSetTitle: TextView? = null
    private var beginEndDateSetSwitch: CheckBox? = null
    private var beginEndDateSetYear: NumberPicker? = null
    private var beginEndDateSetMonth: NumberPicker? = null
    private var beginEndDateSetDay: NumberPicker? = null
    private var beginEndDateSetToday: TextView? = null
    private var beginEndDateSetHours: NumberPicker? = null
    private var beginEndDateSetMinutes: NumberPicker? = null
    /**
     * This is captured when the dialog object is constructed, so the current-time defaults reflect
     * construction time, not the moment onCreate fills the pickers.
     */
    private val calendar = Calendar.getInstance()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_begin_end_date_setting)
        // With both set to false, neither an outside touch nor the back key closes the dialog, so
        // only the cancel and confirm buttons call dismiss.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val dialogWindow = window
        val lp = dialogWindow!!.attributes
        // Anchors the window to the bottom of the screen at full width, with its height following
        // the layout content.
        lp.gravity = Gravity.BOTTOM
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        initView()
    }

    private fun initView() {
        beginEndDateSetTitle = findViewById(R.id.beginEndDateSetTitle)
        beginEndDateSetSwitch = findViewById(R.id.beginEndDateSetSwitch)
        beginEndDateSetYear = findViewById(R.id.beginEndDateSetYear)
        beginEndDateSetMonth = findViewById(R.id.beginEndDateSetMonth)
        beginEndDateSetDay = findViewById(R.id.beginEndDateSetDay)
        beginEndDateSetToday = findViewById(R.id.beginEndDateSetToday)
        beginEndDateSetHours = findViewById(R.id.beginEndDateSetHours)
        beginEndDateSetMinutes = findViewById(R.id.beginEndDateSetMinutes)
        findViewById<View>(R.id.beginEndDateSetCancel).setOnClickListener(mClickListener())
        findViewById<View>(R.id.beginEndDateSetSure).setOnClickListener(mClickListener())
        // Start mode hides the checkbox and seeds from the begin fields.
        if (type == 1) {
            beginEndDateSetTitle?.text = "设置开始时间"
            beginEndDateSetSwitch?.visibility = View.GONE
            // Each field is defaulted on its own. With beginYear 2024 and beginMonth 0, the year
            // stays 2024 while the month comes from today.
            beginEndDateSetYear?.value = if (beginYear == 0) calendar.get(Calendar.YEAR) else beginYear
            // Calendar.MONTH counts from zero, so January reads 0 and is shown as 1, matching the
            // 1 to 12 values that initFebruaryDays tests.
            beginEndDateSetMonth?.value = if (beginMonth == 0) calendar.get(Calendar.MONTH) + 1 else beginMonth
            beginEndDateSetDay?.value = if (beginDay == 0) calendar.get(Calendar.DATE) else beginDay
            beginEndDateSetHours?.value = if (beginHours == 0) calendar.get(Calendar.HOUR_OF_DAY) else beginHours
            beginEndDateSetMinutes?.value = if (beginMinutes == 0) calendar.get(Calendar.MINUTE) else beginMinutes
            // The weekday text is filled once here because the value-change listeners are attached
            // only afterwards.
            updateTodayState(
                year = beginEndDateSetYear!!.value,
                month = beginEndDateSetMonth!!.value,
                day = beginEndDateSetDay!!.value
            )
        } else {
            beginEndDateSetTitle?.text = "设置结束时间"
            beginEndDateSetSwitch?.visibility = View.VISIBLE
            beginEndDateSetYear?.value = if (endYear == 0) calendar.get(Calendar.YEAR) else endYear
            beginEndDateSetMonth?.value = if (endMonth == 0) calendar.get(Calendar.MONTH) + 1 else endMonth
            beginEndDateSetDay?.value = if (endDay == 0) calendar.get(Calendar.DATE) else endDay
            beginEndDateSetHours?.value = if (endHours == 0) calendar.get(Calendar.HOUR_OF_DAY) else endHours
            beginEndDateSetMinutes?.value = if (endMinutes == 0) calendar.get(Calendar.MINUTE) else endMinutes
            updateTodayState(
                year = beginEndDateSetYear!!.value,
                month = beginEndDateSetMonth!!.value,
                day = beginEndDateSetDay!!.value
            )
        }
        // Runs after year and month are seeded so that the day picker's upper bound matches the
        // seeded month before any user input.
        initFebruaryDays()
        beginEndDateSetYear?.setOnValueChangedListener(object : NumberPicker.OnValueChangeListener {
            override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
                initFebruaryDays()
                updateTodayState(
                    year = beginEndDateSetYear!!.value,
                    month = beginEndDateSetMonth!!.value,
                    day = beginEndDateSetDay!!.value
                )
            }
        })
        beginEndDateSetMonth?.setOnValueChangedListener(object : NumberPicker.OnValueChangeListener {
            override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
                // The day range is fitted first, so a day past the new month's end is clamped
                // before the weekday is shown.
                initFebruaryDays()
                updateTodayState(
                    year = beginEndDateSetYear!!.value,
                    month = beginEndDateSetMonth!!.value,
                    day = beginEndDateSetDay!!.value
                )
            }
        })
        // A day change cannot change the month length, so only the weekday is refreshed. The hour
        // and minute pickers get no listener because the weekday depends on the date alone.
        beginEndDateSetDay?.setOnValueChangedListener(object : NumberPicker.OnValueChangeListener {
            override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
                updateTodayState(
                    year = beginEndDateSetYear!!.value,
                    month = beginEndDateSetMonth!!.value,
                    day = beginEndDateSetDay!!.value
                )
            }
        })
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    interface OnSelectButtonListener {
        /**
         * isSet defaults to false, but every call in this class passes it explicitly, and only the
         * start-mode path ever passes true.
         */
        fun sure(
            isChecked: Boolean,
            year: Int,
            month: Int,
            day: Int,
            hours: Int,
            minutes: Int,
            isSet: Boolean = false
        )
    }

    /**
     * 每个月份多少天
     */
    private fun initFebruaryDays() {
        // A year counts as leap here when it is divisible by 4, so 2024 gives February 29 days and
        // 2023 gives 28. A month value outside 1 to 12 matches no branch and leaves the day
        // maximum unchanged.
        if (beginEndDateSetYear!!.value % 4 == 0 && beginEndDateSetMonth?.value == 2) {
            beginEndDateSetDay?.maxValue = 29
        } else if (beginEndDateSetYear!!.value % 4 != 0 && beginEndDateSetMonth?.value == 2) {
            beginEndDateSetDay?.maxValue = 28
        } else if (beginEndDateSetMonth?.value == 1
            || beginEndDateSetMonth?.value == 3
            || beginEndDateSetMonth?.value == 5
            || beginEndDateSetMonth?.value == 7
            || beginEndDateSetMonth?.value == 8
            || beginEndDateSetMonth?.value == 10
            || beginEndDateSetMonth?.value == 12
        ) {
            beginEndDateSetDay?.maxValue = 31
        } else if (beginEndDateSetMonth?.value == 4
            || beginEndDateSetMonth?.value == 6
            || beginEndDateSetMonth?.value == 9
            || beginEndDateSetMonth?.value == 11
        ) {
            beginEndDateSetDay?.maxValue = 30
        }
    }

    /**
     * Callers always pass all three values, so the zero defaults are never used from this class.
     * The text shown is whatever DateUtils.getWeek returns for that date.
     */
    private fun updateTodayState(year: Int = 0, month: Int = 0, day: Int = 0) {
        beginEndDateSetToday?.text = DateUtils.getWeek(year, month, day)
    }

    /**
     * A separate instance is created for each button, and the clicked view's id decides the
     * action.
     */
    inner class mClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val id = v.id
            if (id == R.id.beginEndDateSetCancel) {
                dismiss()
            } else if (id == R.id.beginEndDateSetSure) {
                // With no listener set, confirm skips every comparison and only dismisses.
                if (listener != null) {
                    val year = beginEndDateSetYear!!.value
                    val month = beginEndDateSetMonth!!.value
                    val day = beginEndDateSetDay!!.value
                    val hours = beginEndDateSetHours!!.value
                    val minutes = beginEndDateSetMinutes!!.value
                    // Both branches build strings as year-month-day hours:minutes with no zero
                    // padding, so 09:05 on 5 March 2024 becomes 2024-3-5 9:5.
                    if (type == 1) {
                        //比较时间，结束时间早于或等于开始时间时标记
                        if (DateUtils.isBeforeAndEqual(
                                "${endYear}-${endMonth}-${endDay} ${endHours}:${endMinutes}",
                                "${year}-${month}-${day} ${hours}:${minutes}"
                            )
                        ) {
                            // Start mode passes the stored end first and the picked start second.
                            // The callback fires either way, and only the comparison result
                            // chooses isSet. The checkbox is hidden in this mode, but its checked
                            // state is still read and sent.
                            listener!!.sure(
                                isChecked = beginEndDateSetSwitch != null && beginEndDateSetSwitch!!.isChecked,
                                year = year,
                                month = month,
                                day = day,
                                hours = hours,
                                minutes = minutes,
                                isSet = true
                            )
                        } else {
                            listener!!.sure(
                                isChecked = beginEndDateSetSwitch != null && beginEndDateSetSwitch!!.isChecked,
                                year = year,
                                month = month,
                                day = day,
                                hours = hours,
                                minutes = minutes,
                                isSet = false
                            )
                        }
                    } else {
                        //比较时间，结束时间不能早于或等于开始时间
                        if (DateUtils.isBefore(
                                "${beginYear}-${beginMonth}-${beginDay} ${beginHours}:${beginMinutes}",
                                "${year}-${month}-${day} ${hours}:${minutes}"
                            )
                        ) {
                            // End mode passes the stored begin first and the picked end second,
                            // and a true result sends the pick with isSet false.
                            listener!!.sure(
                                isChecked = beginEndDateSetSwitch != null && beginEndDateSetSwitch!!.isChecked,
                                year = year,
                                month = month,
                                day = day,
                                hours = hours,
                                minutes = minutes,
                                isSet = false
                            )
                        } else {
                            // When the end-mode comparison fails, the checkbox decides the
                            // outcome. If it is checked, a toast says the end may not be at or
                            // before the start and nothing is sent. If it is unchecked, the pick
                            // is sent anyway.
                            if (beginEndDateSetSwitch != null && beginEndDateSetSwitch!!.isChecked) {
                                ToastUtils.showShort("结束时间不能早于或等于开始时间")
                            } else {
                                listener!!.sure(
                                    isChecked = beginEndDateSetSwitch != null && beginEndDateSetSwitch!!.isChecked,
                                    year = year,
                                    month = month,
                                    day = day,
                                    hours = hours,
                                    minutes = minutes,
                                    isSet = false
                                )
                            }
                        }
                    }
                }
                // Runs after every confirm press, including the toast case, so a rejected end time
                // still closes the dialog without any callback.
                dismiss()
            }
        }
    }
}
