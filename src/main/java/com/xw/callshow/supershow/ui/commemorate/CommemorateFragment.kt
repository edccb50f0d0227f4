/*
 * Builds a hub screen with three sections (schedules, birthdays and commemoration days) and wires
 * every tappable view to a navigation target. Each section has a card layout and a "more" label
 * that both open that section's list activity, plus an "add" label that opens AddActivity with a
 * section index and a freshly created record from Config. All wiring happens once in initView
 * through RxUtils.doubleClick, and no data is loaded here.
 */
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

import org.jetbrains.anko.support.v4.startActivity

class CommemorateFragment : BaseCXFragment() {
    /**
     * Each view!! throws if this runs before the fragment's view exists, so it must be called only
     * after the layout from setLayoutResId has been created.
     */
    override fun initView() {
        val activity = requireActivity()
        val topLayout = view!!.findViewById<LinearLayout>(R.id.ll_functional_display_all)
        StatusBarUtil.setPaddingSmart(activity, topLayout)
        val rcLayout = view!!.findViewById<LinearLayout>(R.id.ll_rc)
        RxUtils.doubleClick(rcLayout, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // No extras are passed, so the list screen opens with its default state.
                startActivity<ScheduleActivity>()
            }
        })
        val srLayout = view!!.findViewById<LinearLayout>(R.id.ll_sr)
        RxUtils.doubleClick(srLayout, object : RxUtils.OnEvent {
            override fun onEventClick() {
                startActivity<BirthdayActivity>()
            }
        })
        val jnrLayout = view!!.findViewById<LinearLayout>(R.id.ll_jnr)
        RxUtils.doubleClick(jnrLayout, object : RxUtils.OnEvent {
            override fun onEventClick() {
                startActivity<CommemorationDayActivity>()
            }
        })
        // The "more" labels open the same activities as the section cards above, so each list
        // screen has two entry points.
        val rcMore = view!!.findViewById<TextView>(R.id.tv_rc_more)
        RxUtils.doubleClick(rcMore, object : RxUtils.OnEvent {
            override fun onEventClick() {
                startActivity<ScheduleActivity>()
            }
        })
        val srMore = view!!.findViewById<TextView>(R.id.tv_sr_more)
        RxUtils.doubleClick(srMore, object : RxUtils.OnEvent {
            override fun onEventClick() {
                startActivity<BirthdayActivity>()
            }
        })
        val jnrMore = view!!.findViewById<TextView>(R.id.tv_jnr_more)
        RxUtils.doubleClick(jnrMore, object : RxUtils.OnEvent {
            override fun onEventClick() {
                startActivity<CommemorationDayActivity>()
            }
        })
        val rcAdd = view!!.findViewById<TextView>(R.id.tv_rc_add)
        RxUtils.doubleClick(rcAdd, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The index and the factory must match the actionStart variant: 0 with a new
                // schedule, 1 with a new birthday, 2 with a new commemoration day. requireActivity
                // is read at click time and throws if the fragment has been detached by then.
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
     * Left empty because this screen only navigates and holds no data of its own.
     */
    override fun initData() {
    }

    /**
     * The views looked up by id in initView are expected to exist in this layout.
     */
    override fun setLayoutResId(): Int {
        return R.layout.fragment_commemorate
    }
}
