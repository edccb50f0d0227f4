/*
 * Shows the stored schedules grouped by date and reloads them in initData and in onRestart.
 * setupSchedules reads the list from ScheduleUtils, sorts it by parsed date, groups it with
 * initSchedulesDate and passes the groups to the adapter; if the list is empty it shows the empty
 * view instead. Both the add button and the empty view open AddActivity with a new schedule. An
 * "addSchedule" EventBus message makes every stored schedule book its next reminder. EventBus
 * registration happens in initView and is undone in onDestroy.
 */
package com.xw.callshow.supershow.ui.commemorate.schedule

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.adapter.CXScheduleAdapter
import com.xw.callshow.supershow.ui.base.BaseCXActivity
import com.xw.callshow.supershow.ui.commemorate.add.AddActivity
import com.xw.callshow.supershow.ui.commemorate.schedule.bean.Schedule
import com.xw.callshow.supershow.ui.commemorate.schedule.bean.TempSchedule
import com.xw.callshow.supershow.util.Config
import com.xw.callshow.supershow.util.RxUtils
import com.xw.callshow.supershow.util.ScheduleUtils
import com.xw.callshow.supershow.util.StatusBarUtil

import java.text.SimpleDateFormat

import kotlinx.android.synthetic.main.activity_schedule_list.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import lib.support.core.core.action.runAction

/**
 * 日程
 */
class ScheduleActivity : BaseCXActivity() {

    private var scheduleAdapter: CXScheduleAdapter? = null

    private var schedules = ArrayList<Schedule>()
    /**
     * Sorting parses every Schedule.date with this pattern, so the stored dates must match it.
     */
    var df = SimpleDateFormat("yyyy年MM月dd日")

    companion object {
        fun actionStart(activity: Activity) {
            val intent = Intent(activity, ScheduleActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun setLayoutId(): Int = R.layout.activity_schedule_list

    /**
     * 按日期将日程分组
     */
    private fun initSchedulesDate(list :ArrayList<Schedule>): List<TempSchedule> {
        // Groups follow the order in which dates first appear, so a sorted input gives groups in
        // date order. For example, dates A, A, B give two groups holding 2 and 1 schedules.
        val scheduleList = mutableListOf<TempSchedule>()
        val dateList = mutableListOf<String>()
        list.forEach {
            dateList.add(it.date)
        }
        val dates = dateList.distinct()
        dates.forEach {
            scheduleList.add(TempSchedule(it, ArrayList<Schedule>()))
        }
        // Each schedule goes into the group whose date string equals its own, and keeps its input
        // order within that group.
        for (i in scheduleList.indices){
            for (j in list.indices){
                if (list[j].date == scheduleList[i].date){
                    scheduleList[i].tempScheduleBeanList.add(list[j])
                }
            }
        }
        return scheduleList
    }

    /**
     * 设置日程列表数据
     */
    private fun setupSchedules() {
        schedules = ScheduleUtils.getScheduleList()
        if (schedules.size > 0) {
            rcv_schedule_list.visibility = View.VISIBLE
            ll_schedule_empty.visibility = View.GONE
            // Sorting must come before grouping, because initSchedulesDate keeps the input order
            // both for the groups and for the items inside each group.
            schedules.sortWith(Comparator { o1, o2 ->
                df.parse(o1.date).compareTo(df.parse(o2.date))
            })
            // The safe call skips the update while the adapter is still null.
            scheduleAdapter?.setList(initSchedulesDate(schedules))
        } else {
            rcv_schedule_list.visibility = View.GONE
            ll_schedule_empty.visibility = View.VISIBLE
        }
    }

    /**
     * 为所有日程安排下一次提醒
     */
    private fun updateSchedule() {
        // The list is read fresh from ScheduleUtils, not from the schedules field, which only
        // setupSchedules refreshes.
        ScheduleUtils.getScheduleList().forEach {
            Config.scheduleNextSchedule(it)
        }
    }

    override fun initData() {
        setupSchedules()
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, include)
        StatusBarUtil.darkMode(this, true)
        tv_title.text = "日程列表"
        tv_right_title.setBackgroundResource(R.mipmap.comm_ic_schedule_add)
        rcv_schedule_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        scheduleAdapter = CXScheduleAdapter(this)
        rcv_schedule_list.adapter = scheduleAdapter
        // The subscription to String posts is removed in onDestroy. onEvent runs on the main
        // thread.
        EventBus.getDefault().register(this)
        iv_back.setOnClickListener { finish() }
        RxUtils.doubleClick(tv_right_title, object : RxUtils.OnEvent {
            override fun onEventClick() {
                runAction(this@ScheduleActivity) {
                    AddActivity.actionStartSchedule(this@ScheduleActivity, 0, Config.createNewSchedule())
                }
            }
        })
        RxUtils.doubleClick(ll_schedule_empty, object : RxUtils.OnEvent {
            override fun onEventClick() {
                runAction(this@ScheduleActivity) {
                    AddActivity.actionStartSchedule(this@ScheduleActivity, 0, Config.createNewSchedule())
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(fromMsg: String) {
        when (fromMsg) {
            "addSchedule" -> {
                // No reminders are rescheduled once the activity is finishing.
                if (!isFinishing) {
                    updateSchedule()
                }
            }
        }
    }

    /**
     * The list reloads when the user comes back to this screen, for example after AddActivity has
     * closed.
     */
    override fun onRestart() {
        super.onRestart()
        setupSchedules()
    }
}
