/*
 * Opens the reminder settings screen for AddScheduleFragment, but only from inside the permission
 * callback, so nothing starts until PermissionHelper runs it.
 */
package com.xw.callshow.supershow.ui.commemorate.add

import com.xw.callshow.supershow.util.RxUtils
import com.common.base.permission.util.PermissionHelper

/**
 * Holds no state of its own; remindList is read from the fragment at click time.
 */
internal class RemindItemClick(
    private val fragment: AddScheduleFragment
) : RxUtils.OnEvent {

    override fun onEventClick() {
        PermissionHelper.requestPermission(fragment.requireActivity()) {
            // Opens reminder settings with the current remindList, tagged with REQUEST_CODE_REMINDER_SETTING.
            ReminderSettingActivity.actionStart(
                fragment.requireActivity(),
                AddScheduleFragment.REQUEST_CODE_REMINDER_SETTING,
                fragment.remindList
            )
        }
    }
}
