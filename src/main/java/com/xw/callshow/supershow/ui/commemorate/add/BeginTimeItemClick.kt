/*
 * Opens the shared begin/end date dialog for the begin time. After a confirm and the permission
 * callback, it writes the picked values into the fragment's begin fields and rewrites the begin
 * label. It may also clear the end time, and then refreshes the reminder and repeat views. All
 * state lives on AddScheduleFragment, and this class only reads and writes it.
 */
package com.xw.callshow.supershow.ui.commemorate.add

import android.widget.TextView
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.dialog.CXBeginEndSettingDateDialog
import com.xw.callshow.supershow.util.RxUtils
import com.common.base.permission.util.PermissionHelper

/**
 * Click handler for the begin-time picker. The dialog opens in mode 1, preset with the current
 * begin and end fields.
 */
internal class BeginTimeItemClick(private val fragment: AddScheduleFragment) :
    RxUtils.OnEvent {
    override fun onEventClick() {
        // A fresh dialog is built on every click, and its reference replaces the one the fragment
        // held. The end fields are passed in too, although this picker only writes the begin time.
        fragment.beginEndSettingDateDialog = CXBeginEndSettingDateDialog(
            fragment.requireContext(),
            1,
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
            override fun sure(
                isChecked: Boolean,
                year: Int,
                month: Int,
                day: Int,
                hour: Int,
                minute: Int,
                isMore: Boolean
            ) {
                // The picked values are applied only inside the permission callback, so the fields
                // and labels stay unchanged until it runs.
                PermissionHelper.requestPermission(
                    fragment.requireActivity()
                ) {
                    // The fields are stored before the label is built, because the label reads
                    // them back from the fragment. For example, 2024, 3, 5, 9 gives "2024-3-5  9:"
                    // followed by the formatted minute, so month, day and hour are not padded.
                    fragment.mBeginYear = year
                    fragment.mBeginMonth = month
                    fragment.mBeginDay = day
                    fragment.mBeginHour = hour
                    fragment.mBeginMinute = minute
                    // The label reads year-month-day, two spaces, then hour:minute. Only the
                    // minute goes through decimalFormat.
                    fragment.view!!.findViewById<TextView>(R.id.add_schedule_begin_time_date)
                        .text =
                        fragment.mBeginYear.toString() + "-" + fragment.mBeginMonth + "-" + fragment.mBeginDay + "  " + fragment.mBeginHour + ":" + fragment.decimalFormat.format(
                            fragment.mBeginMinute
                        )
                    // When isMore is set, the end time is reset to all zeros and its label
                    // emptied. Zeros are the same state the end picker uses for no end time.
                    if (isMore) {
                        fragment.mEndYear = 0
                        fragment.mEndMonth = 0
                        fragment.mEnDay = 0
                        fragment.mEndHour = 0
                        fragment.mEndMinute = 0
                        fragment.view!!.findViewById<TextView>(R.id.add_schedule_end_time_date)
                            .text =
                            ""
                    }
                    // Runs on every confirmed begin time, after any end-time reset above.
                    fragment.initScheduleRemind()
                    // This passes the fragment's current repeatState back in unchanged, so the
                    // repeat choice is not altered here.
                    fragment.initRepeatState(fragment.repeatState)
                }
            }
        })
        // show() runs only after the listener is attached, so the confirm callback is always wired
        // before the user can press it.
        fragment.beginEndSettingDateDialog?.show()
    }

}
