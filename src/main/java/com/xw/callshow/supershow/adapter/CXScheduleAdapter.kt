/*
 * Binds one block per date in the schedule list. Each block holds a nested vertical RecyclerView
 * of that date's schedules, ordered by start time. For every bound row, convert builds a fresh
 * CXScheduleRecyclerAdapter and hands it the date's list after sorting that list in place.
 */
package com.xw.callshow.supershow.adapter

import android.app.Activity

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.ui.commemorate.schedule.bean.TempSchedule

import java.text.SimpleDateFormat

/**
 * 日程list绑定的adapter
 */
class CXScheduleAdapter(val activity: Activity) :
    BaseQuickAdapter<TempSchedule, BaseViewHolder>(R.layout.item_second_schedule) {
    /**
     * Replaced on every convert, so it refers only to the adapter of the most recently bound row.
     */
    private var scheduleRecyclerAdapter: CXScheduleRecyclerAdapter? = null

    /**
     * Parses the "hour:minute" strings that the comparator builds for ordering.
     */
    private var df: SimpleDateFormat = SimpleDateFormat("HH:mm")

    override fun convert(holder: BaseViewHolder, item: TempSchedule) {
        //日期
        holder.setText(R.id.tv_date, item.date)
        //配置RecyclerView
        var recyclerView: RecyclerView = holder.getView(R.id.rl_second_schedule)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // Each date row gets its own child adapter, so blocks never share schedule data.
        scheduleRecyclerAdapter = CXScheduleRecyclerAdapter(activity)
        recyclerView.adapter = scheduleRecyclerAdapter
        //数据
        var tempScheduleBeanList = item.tempScheduleBeanList
        // 排序
        tempScheduleBeanList.sortWith(Comparator { o1, o2 ->
            if(df.parse("${o1.beginHour}:${o1.beginMinute}").after(df.parse("${o2.beginHour}:${o2.beginMinute}"))){
                // 1 means o1 starts later. For 10:00 against 9:05 the parsed 10:00 is after 9:05,
                // so 9:05 sorts first.
                1
            }else if(o1.beginHour == o2.beginHour && o1.beginMinute == o2.beginMinute){
                // Equal hour and minute keep their relative order, because sortWith is stable.
                0
            }else{
                -1
            }
        })
        // The sort reorders item.tempScheduleBeanList itself, so the TempSchedule keeps the sorted
        // order after binding.
        scheduleRecyclerAdapter?.setList(tempScheduleBeanList)
    }


}
