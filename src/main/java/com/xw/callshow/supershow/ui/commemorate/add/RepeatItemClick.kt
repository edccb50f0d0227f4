/*
 * Opens the repeat settings screen on click, passing the fragment's repeatState along with its
 * begin year, month and day, all read fresh on each click.
 */
package com.xw.callshow.supershow.ui.commemorate.add

import com.xw.callshow.supershow.util.RxUtils
import app.common.helper.helper.ext.ClickGuard

/**
 * 重复时间点击事件
 */
class RepeatItemClick(private val fragment: AddScheduleFragment) : RxUtils.OnEvent {

    override fun onEventClick() {
        ClickGuard.runGuarded(fragment.requireActivity()) {
        // The values are read from the fragment at this point, so any changes made earlier in the
        // fragment are included.
        RepeatSettingActivity.actionStart(
            fragment.requireActivity(),
            AddScheduleFragment.REQUEST_CODE_REPEAT_SETTING,
            fragment.repeatState,
            fragment.mBeginYear,
            fragment.mBeginMonth,
            fragment.mBeginDay
        )
        }
    }
}
