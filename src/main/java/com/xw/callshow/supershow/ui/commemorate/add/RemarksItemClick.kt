/*
 * Opens the remarks settings screen on click, passing the fragment's current remarkString and
 * AddScheduleFragment's remarks request code.
 */
package com.xw.callshow.supershow.ui.commemorate.add

import com.xw.callshow.supershow.util.RxUtils
import app.common.helper.helper.ext.ClickGuard

/**
 * 备注
 */
class RemarksItemClick(private val fragment: AddScheduleFragment) : RxUtils.OnEvent {

    override fun onEventClick() {
        // The launch runs inside ClickGuard.runGuarded, keyed on the host activity.
        ClickGuard.runGuarded(fragment.requireActivity()) {
        RemarksSettingActivity.actionStart(
            fragment.requireActivity(),
            AddScheduleFragment.REQUEST_CODE_REMARKS_SETTING,
            fragment.remarkString
        )
        }
    }
}
