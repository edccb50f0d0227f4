/*
 * Opens the category settings screen on click, reading categoryId and categoryString from the
 * owning AddScheduleFragment at click time rather than at construction.
 */
package com.xw.callshow.supershow.ui.commemorate.add

import com.xw.callshow.supershow.util.RxUtils
import app.common.helper.helper.ext.ClickGuard

/**
 * 分类点击事件
 */
class CategoryItemClick(private val fragment: AddScheduleFragment) : RxUtils.OnEvent {

    override fun onEventClick() {
        // requireActivity throws if the fragment is not attached to an activity.
        ClickGuard.runGuarded(fragment.requireActivity()) {
        CategorySettingActivity.actionStart(
            fragment.requireActivity(),
            AddScheduleFragment.REQUEST_CODE_CATEGORY_SETTING,
            fragment.categoryId,
            fragment.categoryString
        )
        }
    }
}
