package com.xw.callshow.supershow.ui.commemorate.add

import com.xw.callshow.supershow.util.RxUtils
import com.common.base.permission.util.PermissionHelper

internal class InitView5Listener(
    private val fragment: AddScheduleFragment
) : RxUtils.OnEvent {

    override fun onEventClick() {
        PermissionHelper.requestPermission(fragment.requireActivity()) {
            // Opens reminder settings with the current remindList, tagged with request code 10001.
            ReminderSettingActivity.actionStart(
                fragment.requireActivity(),
                10001,
                fragment.remindList
            )
        }
    }
}
