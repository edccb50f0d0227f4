package com.xw.callshow.supershow.ui.commemorate

import android.widget.LinearLayout
import android.widget.TextView

import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.ui.base.BaseCXFragment
import com.xw.callshow.supershow.ui.commemorate.add.AddActivity
import com.xw.callshow.supershow.ui.commemorate.birthday.BirthdayActivity
import com.xw.callshow.supershow.ui.commemorate.commemoration.CommemorationDayActivity
import com.xw.callshow.supershow.ui.commemorate.schedule.ScheduleActivity
import com.xw.callshow.supershow.util.Config
import com.xw.callshow.supershow.util.RxUtils
import com.xw.callshow.supershow.util.StatusBarUtil

import helper.launcher.launcher.internal.ActivityLauncher

/**
 * Entry screen for three sections: schedules, birthdays and commemoration days. Each section has a
 * row, a "more" link and an "add" link.
 */
class CommemorateFragment : BaseCXFragment() {
    override fun initView() {
        // Status bar padding goes on the top container so its content clears the status bar.
        val activity = requireActivity()
        val topLayout = view!!.findViewById<LinearLayout>(R.id.ll_functional_display_all)
        StatusBarUtil.setPaddingSmart(activity, topLayout)
        val rcLayout = view!!.findViewById<LinearLayout>(R.id.ll_rc)
        // The row and its "more" link open the same list screen. Keep the two handlers for each
        // section pointing to the same activity.
        RxUtils.doubleClick(rcLayout, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // An empty array passes no extras, so the list screen opens with its default
                // state.
                ActivityLauncher.launchActivity(requireActivity(), ScheduleActivity::class.java, arrayOf())
            }
        })
        val srLayout = view!!.findViewById<LinearLayout>(R.id.ll_sr)
        RxUtils.doubleClick(srLayout, object : RxUtils.OnEvent {
            override fun onEventClick() {
                ActivityLauncher.launchActivity(requireActivity(), BirthdayActivity::class.java, arrayOf())
            }
        })
        val jnrLayout = view!!.findViewById<LinearLayout>(R.id.ll_jnr)
        RxUtils.doubleClick(jnrLayout, object : RxUtils.OnEvent {
            override fun onEventClick() {
                ActivityLauncher.launchActivity(requireActivity(), CommemorationDayActivity::class.java, arrayOf())
            }
        })
        val rcMore = view!!.findViewById<TextView>(R.id.tv_rc_more)
        RxUtils.doubleClick(rcMore, object : RxUtils.OnEvent {
            override fun onEventClick() {
                ActivityLauncher.launchActivity(requireActivity(), ScheduleActivity::class.java, arrayOf())
            }
        })
        val srMore = view!!.findViewById<TextView>(R.id.tv_sr_more)
        RxUtils.doubleClick(srMore, object : RxUtils.OnEvent {
            override fun onEventClick() {
                ActivityLauncher.launchActivity(requireActivity(), BirthdayActivity::class.java, arrayOf())
            }
        })
        val jnrMore = view!!.findViewById<TextView>(R.id.tv_jnr_more)
        RxUtils.doubleClick(jnrMore, object : RxUtils.OnEvent {
            override fun onEventClick() {
                ActivityLauncher.launchActivity(requireActivity(), CommemorationDayActivity::class.java, arrayOf())
            }
        })
        val rcAdd = view!!.findViewById<TextView>(R.id.tv_rc_add)
        RxUtils.doubleClick(rcAdd, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The second argument is 0, 1 or 2 for schedule, birthday or commemoration day. It
                // must match the new record Config builds for that call.
                AddActivity.actionStartSchedule(requireActivity(), 0, Config.createNewSchedule())
            }
        })
        val srAdd = view!!.findViewById<TextView>(R.id.tv_sr_add)
        RxUtils.doubleClick(srAdd, object : RxUtils.OnEvent {
            override fun onEventClick() {
                AddActivity.actionStartBirthday(requireActivity(), 1, Config.createNewBirthday())
            }
        })
        val jnrAdd = view!!.findViewById<TextView>(R.id.tv_jnr_add)
        RxUtils.doubleClick(jnrAdd, object : RxUtils.OnEvent {
            override fun onEventClick() {
                AddActivity.actionStartCommemorationDay(requireActivity(), 2, Config.createNewCommemorationDay())
            }
        })
    }

    /**
     * Nothing is loaded here, because every action only starts another screen.
     */
    override fun initData() {
    }

    override fun setLayoutResId(): Int {
        return R.layout.fragment_commemorate
    }
}
