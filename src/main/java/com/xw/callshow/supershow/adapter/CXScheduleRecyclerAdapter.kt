/*
 * Binds the schedules of one day as a timeline. Each row shows start time, content, a reminder
 * count, an optional end label and connecting lines. Rows are styled by their position in data,
 * and a row click goes through ClickUtils.checkPermission before ScheduleDetailsActivity opens for
 * that schedule.
 */
package com.xw.callshow.supershow.adapter

import android.app.Activity
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.toolkit.common.core.ext.ClickUtils
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.ui.commemorate.add.ScheduleDetailsActivity
import com.xw.callshow.supershow.ui.commemorate.schedule.bean.Schedule
import com.xw.callshow.supershow.util.CXCalendarUtil

import java.text.DecimalFormat

/**
 * 日程里每个list绑定adapter
 */
class CXScheduleRecyclerAdapter(val activity: Activity) :
    BaseQuickAdapter<Schedule, BaseViewHolder>(R.layout.item_thrid_schedule) {
    /**
     * Captured once when the adapter is built. Its first three elements are compared with endYear,
     * endMonth and enDay to decide whether an end falls on that day.
     */
    private var cDate: IntArray? = CXCalendarUtil.getCurrentDate()
    /**
     * Pads minutes to two digits, so hour 9 and minute 5 render as "9:05". Hours are not padded.
     */
    private var decimalFormat: DecimalFormat = DecimalFormat("00")
    override fun convert(holder: BaseViewHolder, item: Schedule) {
        //开始时间
        holder.setText(R.id.tv_time, "${item.beginHour}:${decimalFormat.format(item.beginMinute)}")
        //日程内容
        holder.setText(R.id.tv_schedule_content, item.content)
        //是否有提醒设置
        if (item.remindList?.size == 1 && item.remindList!![0].type == 1) {
            holder.setVisible(R.id.tv_schedule_remind, false)
        } else {
            holder.setVisible(R.id.tv_schedule_remind, true)
            holder.setText(R.id.tv_schedule_remind, "${item.remindList?.size}个提醒")
        }
        //是否有结束时间、
        if (item.endYear > 0) {
            holder.setVisible(R.id.tv_schedule_end, true)
            // An end on the captured day shows only the time, for example "18:30结束". Any other day
            // shows the date as year-month-day.
            if (item.endYear == cDate!![0] && item.endMonth == cDate!![1] && item.enDay == cDate!![2]) {
                holder.setText(
                    R.id.tv_schedule_end,
                    "${item.endHour}:${decimalFormat.format(item.endMinute)}结束"
                )
            } else {
                holder.setText(
                    R.id.tv_schedule_end,
                    "${item.endYear}-${item.endMonth}-${item.enDay}结束"
                )
            }

        } else {
            holder.setVisible(R.id.tv_schedule_end, false)
        }
        //是否为顶部item并显示顶部和底部线条
        if (holder.adapterPosition == 0) {
            holder.setVisible(R.id.view_top_line, false)
        } else {
            holder.setVisible(R.id.view_top_line, true)
        }
        // The last row hides its bottom line only when there are at least two rows. A single row
        // keeps both its bottom line and its hidden top line.
        if (holder.adapterPosition == data.size - 1 && data.size > 1) {
            holder.setVisible(R.id.view_bottom_line, false)
        } else {
            holder.setVisible(R.id.view_bottom_line, true)
        }
        //intent

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The details screen opens only from inside the checkPermission callback.
                ClickUtils.checkPermission(activity) {
                    ScheduleDetailsActivity.actionStart(context, item)
                }
            }
        })

    }


}
