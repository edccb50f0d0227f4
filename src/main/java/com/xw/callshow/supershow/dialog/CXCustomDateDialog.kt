/*
 * Bottom-sheet dialog for picking a duration: a radio group chooses the unit (minutes, hours or
 * days) and a NumberPicker chooses the amount. The constructor stores the starting unit and value.
 * onCreate inflates the layout and calls initView, which preselects that unit and sets the picker
 * range; later unit changes go through initNumberPicker. On confirm, ClickListener reads which
 * radio button is marked selected and passes its unit code and the picker value to
 * OnSelectButtonListener, then dismisses.
 */
package com.xw.callshow.supershow.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.RadioButton
import android.widget.RadioGroup
import com.shawnlin.numberpicker.NumberPicker
import com.xw.callshow.supershow.R
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange

/**
 * Passing a null activity throws at construction because of the !! on the superclass argument.
 */
class CXCustomDateDialog(activity: Activity?, customType: Int = 1, customTime: Int = 1) : Dialog(
    activity!!, R.style.DialogDeleteMyDefine
) {
    /**
     * Unit the dialog opens with; initView handles only 1, 2 and 3, so 0 or any other value leaves
     * every radio button unselected and the picker at its layout defaults.
     */
    private val customType // 0-无，1-分，2-时，3-天
            : Int
    /**
     * Starting picker value for the opening unit, e.g. customType 2 with customTime 5 opens on 5
     * within the range 1–23.
     */
    private val customTime // 默认值
            : Int
    private var customDateRadioGroup:RadioGroup? = null
    private var customDateRadioMinutes:RadioButton? = null
    private var customDateRadioHour:RadioButton? = null
    private var customDateRadioDay:RadioButton? = null
    /**
     * Assigned in initView; initNumberPicker and the confirm handler dereference it with !!, so
     * neither may run before onCreate.
     */
    private var customDateSelectTime:NumberPicker? = null
    /**
     * Read only at click time, so it can be set before or after the dialog is shown.
     */
    var listener: OnSelectButtonListener? = null

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_custom_date)
        // Back press and outside taps are both disabled, so the only ways out are the cancel and
        // confirm buttons.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val window = window
        // The attributes object is edited in place before the window is first shown, anchoring the
        // dialog to the bottom edge at full width.
        val wl = window!!.attributes
        wl.gravity = Gravity.BOTTOM
        wl.width = WindowManager.LayoutParams.MATCH_PARENT
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT
        initView()
    }

    /**
     * Applies a unit switch: sets the selected flag on exactly one button and bolds it, then
     * resets the picker to 1..maxValue with value 1, so the earlier amount is dropped. Example:
     * choosing hours gives range 1–23 showing 1. The selected flag, not the checked state, is what
     * the confirm handler reads.
     */
    private fun initNumberPicker(
        isMinutes: Boolean,
        isHour: Boolean,
        isDay: Boolean,
        minutesStyle: Int,
        hourStyle: Int,
        dayStyle: Int,
        maxValue: Int
    ) {
        val customDateRadioMinutes =
            findViewById<RadioButton>(R.id.custom_date_minutes)
        customDateRadioMinutes.setSelected(isMinutes)
        val customDateRadioHour =
            findViewById<RadioButton>(R.id.custom_date_hour)
        customDateRadioHour.setSelected(isHour)
        val customDateRadioDay =
            findViewById<RadioButton>(R.id.custom_date_day)
        customDateRadioDay.setSelected(isDay)
        findViewById<RadioButton>(R.id.custom_date_minutes).setTypeface(
            null,
            minutesStyle
        )
        findViewById<RadioButton>(R.id.custom_date_hour).setTypeface(
            null,
            hourStyle
        )
        findViewById<RadioButton>(R.id.custom_date_day).setTypeface(
            null,
            dayStyle
        )
        customDateSelectTime!!.maxValue = maxValue
        customDateSelectTime!!.minValue = 1
        customDateSelectTime!!.value = 1
    }

    private fun initView() {
        customDateRadioGroup =
            findViewById(R.id.custom_date_radio_group)
        customDateRadioMinutes =
            findViewById(R.id.custom_date_minutes)
        customDateRadioHour =
            findViewById(R.id.custom_date_hour)
        customDateRadioDay =
            findViewById(R.id.custom_date_day)
        customDateSelectTime =
            findViewById(R.id.custom_date_select_time)
        val clickListener = ClickListener()
        findViewById<View>(R.id.custom_date_cancel_tv).setOnClickListener(
            clickListener
        )
        findViewById<View>(R.id.custom_date_sure_tv).setOnClickListener(
            clickListener
        )
        // Both setSelected and setChecked are needed: checked drives the RadioGroup display,
        // selected is what confirm reads.
        when (customType) {
            1 -> {
                customDateRadioMinutes!!.setSelected(true)
                customDateRadioMinutes!!.setChecked(true)
                customDateRadioMinutes!!.setTypeface(null, Typeface.BOLD)
                customDateRadioHour!!.setTypeface(null, Typeface.NORMAL)
                customDateRadioDay!!.setTypeface(null, Typeface.NORMAL)
                customDateSelectTime!!.maxValue = 59
                customDateSelectTime!!.minValue = 1
                customDateSelectTime!!.value = customTime
            }
            2 -> {
                customDateRadioHour!!.setSelected(true)
                customDateRadioHour!!.setChecked(true)
                customDateRadioMinutes!!.setTypeface(null, Typeface.NORMAL)
                customDateRadioHour!!.setTypeface(null, Typeface.BOLD)
                customDateRadioDay!!.setTypeface(null, Typeface.NORMAL)
                customDateSelectTime!!.maxValue = 23
                customDateSelectTime!!.minValue = 1
                customDateSelectTime!!.value = customTime
            }
            3 -> {
                customDateRadioDay!!.setSelected(true)
                customDateRadioDay!!.setChecked(true)
                customDateRadioMinutes!!.setTypeface(null, Typeface.NORMAL)
                customDateRadioHour!!.setTypeface(null, Typeface.NORMAL)
                customDateRadioDay!!.setTypeface(null, Typeface.BOLD)
                customDateSelectTime!!.maxValue = 365
                customDateSelectTime!!.minValue = 1
                customDateSelectTime!!.value = customTime
            }
        }
        // Registered after the initial setChecked calls above, so preselecting the opening unit
        // does not fire this handler and customTime is kept rather than reset to 1.
        customDateRadioGroup!!.onCheckedChange { group, checkedId ->
            when (checkedId) {
                R.id.custom_date_minutes -> initNumberPicker(
                    true,
                    false,
                    false,
                    Typeface.BOLD,
                    Typeface.NORMAL,
                    Typeface.NORMAL,
                    59
                )
                R.id.custom_date_hour -> initNumberPicker(
                    false,
                    true,
                    false,
                    Typeface.NORMAL,
                    Typeface.BOLD,
                    Typeface.NORMAL,
                    23
                )
                R.id.custom_date_day -> initNumberPicker(
                    false,
                    false,
                    true,
                    Typeface.NORMAL,
                    Typeface.NORMAL,
                    Typeface.BOLD,
                    365
                )
            }
        }
    }

    /**
     * sure receives the unit code (1 minutes, 2 hours, 3 days, the same coding as customType) and
     * the picked amount.
     */
    interface OnSelectButtonListener {
        fun sure(checkId_DHM: Int, time: Int)
        fun cancel()
    }

    inner class ClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.custom_date_cancel_tv -> {
                    listener?.cancel()
                    dismiss()
                }
                // Buttons are tested in minutes, hour, day order and the first one marked selected
                // wins; if none is selected, as after an unhandled customType with no later tap,
                // no callback fires but the dialog still closes.
                R.id.custom_date_sure_tv -> {
                    if (listener != null) {
                        if (findViewById<RadioButton>(R.id.custom_date_minutes).isSelected) listener!!.sure(
                            1,
                            customDateSelectTime!!.value
                        ) else if (findViewById<RadioButton>(R.id.custom_date_hour).isSelected) listener!!.sure(
                            2,
                            customDateSelectTime!!.value
                        ) else if (findViewById<RadioButton>(R.id.custom_date_day).isSelected) listener!!.sure(
                            3,
                            customDateSelectTime!!.value
                        )
                    }
                    dismiss()
                }
            }
        }
    }

    /**
     * Runs during construction, so both values are set before onCreate reads them in initView.
     */
    init {
        this.customType = customType
        this.customTime = customTime
    }
}
