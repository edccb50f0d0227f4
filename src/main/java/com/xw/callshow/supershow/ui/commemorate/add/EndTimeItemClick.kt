/*
 * Opens the begin/end date dialog for the end time. After a confirm and the permission callback,
 * it either stores the picked end date and time on AddScheduleFragment with a matching label, or
 * resets the end to the all-zero no-end state. Unlike the begin picker, it does not refresh
 * reminders or repeat state. The begin fields are passed to the dialog but never written.
 */
package com.xw.callshow.supershow.ui.commemorate.add

import android.widget.TextView
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.dialog.CXBeginEndSettingDateDialog
import com.xw.callshow.supershow.util.RxUtils
import com.common.base.permission.util.PermissionHelper

/**
 * Click handler for the end-time picker. It uses the same dialog as the begin time, opened in mode
 * 2 with the same preset fields.
 */
internal class EndTimeItemClick(
    private val fragment: AddScheduleFragment
) :
    RxUtils.OnEvent {
    override fun onEventClick() {
        // As with the begin picker, a fresh dialog replaces the fragment's stored reference on
        // each click, and the begin values go in unchanged.
        fragment.beginEndSettingDateDialog = CXBeginEndSettingDateDialog(
            fragment.requireContext(),
            2,
            fragment.mBeginYear,
            fragment.mBeginMonth,
            fragment.mBeginDay,
            fragment.mBeginHour,
            fragment.mBeginMinute,
            fragment.mEndYear,
            fragment.mEndMonth,
            fragment.mEnDay,
            fragment.mEndHour,
            fragment.mEndMinute
        )
        fragment.beginEndSettingDateDialog?.setOnSelectButtonListener(object : CXBeginEndSettingDateDialog.OnSelectButtonListener {
            // The last flag, isSet, is not read here; isOpen alone chooses between storing and
            // clearing.
            override fun sure(
                isOpen: Boolean,
                year: Int,
                month: Int,
                day: Int,
                hour: Int,
                minute: Int,
                isSet: Boolean
            ) {
                // End values are written only inside the permission callback. Until it runs, the
                // previous end time and label remain.
                PermissionHelper.requestPermission(
                    fragment.requireActivity()
                ) {
                    // isOpen false means no end time. All five end fields return to 0 and the
                    // label is emptied, matching the reset done from the begin picker.
                    if (isOpen) {
                        // Fields come first and the label second, because the label is built from
                        // the stored fields. For example, year 2024, month 3, day 5, hour 9 gives
                        // "2024-3-5  9:" plus the formatted minute.
                        fragment.mEndYear = year
                        fragment.mEndMonth = month
                        fragment.mEnDay = day
                        fragment.mEndHour = hour
                        fragment.mEndMinute = minute
                        // Same label format as the begin time. Only the minute goes through
                        // decimalFormat.
                        fragment.view!!.findViewById<TextView>(R.id.add_schedule_end_time_date)
                            .text =
                            fragment.mEndYear.toString() + "-" + fragment.mEndMonth + "-" + fragment.mEnDay + "  " + fragment.mEndHour + ":" + fragment.decimalFormat.format(
                                fragment.mEndMinute
                            )
                    } else {
                        fragment.mEndYear = 0
                        fragment.mEndMonth = 0
                        fragment.mEnDay = 0
                        fragment.mEndHour = 0
                        fragment.mEndMinute = 0
                        fragment.view!!.findViewById<TextView>(R.id.add_schedule_end_time_date)
                            .text =
                            ""
                    }
                }
            }
        })
        fragment.beginEndSettingDateDialog?.show()
    }

}
