/*
 * Shows the reminder rows of a schedule being added, each with a label and the date and time at
 * which that reminder fires. The caller stores the event start once through setBeginDate, and
 * every later bind works from those stored fields. Built-in reminder types 3 to 8 and custom type
 * 9 subtract an offset in seconds from the start by way of DateUtils.addTime. The result goes into
 * one shared Calendar, which is then read back into text.
 */
package com.xw.callshow.supershow.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.ui.commemorate.schedule.bean.RemindSettingBean
import com.xw.callshow.supershow.util.DateUtils

import java.text.DecimalFormat
import java.util.Calendar

import com.chad.library.adapter.base.BaseQuickAdapter

class CXAddScheduleListAdapter : BaseQuickAdapter<RemindSettingBean, BaseViewHolder>(R.layout.activity_common_set_time_item) {

    /**
     * Start fields are printed exactly as stored, with no month correction, and nothing rebinds
     * the rows when they change.
     */
    private var beginYear = 0
    private var beginMonth = 0
    private var beginDay = 0
    private var beginHour = 0
    private var beginMinute = 0
    /**
     * The "00" pattern pads single-digit minutes, so 5 becomes "05". Hours are not padded.
     */
    private var decimalFormat = DecimalFormat("00")
    private var calendar = Calendar.getInstance()

    /**
     * This must run before the rows are bound. It only stores the values, so rows that are already
     * shown keep their old text until the adapter rebinds them.
     */
    fun setBeginDate(beginYear: Int, beginMonth: Int, beginDay: Int, beginHour: Int, beginMinute: Int) {
        this.beginYear = beginYear
        this.beginMonth = beginMonth
        this.beginDay = beginDay
        this.beginHour = beginHour
        this.beginMinute = beginMinute
    }

    /**
     * The item's type picks both the label and the offset. Type 2 is the start itself, and types 3
     * to 8 step back 5 minutes, 10 minutes, 30 minutes, 1 hour, 1 day and 3 days. Any other type
     * leaves the row's views untouched.
     */
    override fun convert(holder: BaseViewHolder, item: RemindSettingBean) {

        when (item.type) {
            2 -> {
                holder.setText(R.id.text_1, "正点提醒:")
                // No arithmetic is done here, so the start fields are shown directly and only the
                // minute is padded.
                val newRemind = "$beginYear-$beginMonth-$beginDay  $beginHour:${decimalFormat.format(beginMinute)}"
                holder.setText(R.id.text_2, newRemind)
            }
            3 -> {
                holder.setText(R.id.text_1, "5分钟前提醒:")
                // The offset is in seconds, so -300 is five minutes. The returned date is loaded
                // into the shared calendar so its fields can be read.
                val nextDate     = DateUtils.addTime("$beginYear-$beginMonth-$beginDay  $beginHour:$beginMinute",-300)
                calendar.time = nextDate
                // Calendar.MONTH counts from zero, so one is added to print the usual month
                // number. For example, a start of 2024-3-1 00:02 minus 300 seconds comes out as
                // 2024-2-29 23:57.
                val newRemind = "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH] + 1}-${calendar[Calendar.DAY_OF_MONTH]}  ${calendar[Calendar.HOUR_OF_DAY]}:${decimalFormat.format(calendar[Calendar.MINUTE])}"
                holder.setText(R.id.text_2, newRemind)
            }
            4 -> {
                holder.setText(R.id.text_1, "10分钟前提醒:")
                val nextDate     = DateUtils.addTime("$beginYear-$beginMonth-$beginDay $beginHour:$beginMinute",-600)
                calendar.time = nextDate
                val newRemind = "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH] + 1}-${calendar[Calendar.DAY_OF_MONTH]}  ${calendar[Calendar.HOUR_OF_DAY]}:${decimalFormat.format(calendar[Calendar.MINUTE])}"
                holder.setText(R.id.text_2, newRemind)
            }
            5 -> {
                holder.setText(R.id.text_1, "30分钟前提醒:")
                val nextDate     = DateUtils.addTime("$beginYear-$beginMonth-$beginDay $beginHour:$beginMinute",-1800)
                calendar.time = nextDate
                val newRemind = "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH] + 1}-${calendar[Calendar.DAY_OF_MONTH]}  ${calendar[Calendar.HOUR_OF_DAY]}:${decimalFormat.format(calendar[Calendar.MINUTE])}"
                holder.setText(R.id.text_2, newRemind)
            }
            6 -> {
                holder.setText(R.id.text_1, "1小时前提醒:")
                val nextDate     = DateUtils.addTime("$beginYear-$beginMonth-$beginDay $beginHour:$beginMinute",-3600)
                calendar.time  = nextDate
                val newRemind  = "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH] + 1}-${calendar[Calendar.DAY_OF_MONTH]}  ${calendar[Calendar.HOUR_OF_DAY]}:${decimalFormat.format(calendar[Calendar.MINUTE])}"
                holder.setText(R.id.text_2, newRemind)
            }
            7 -> {
                holder.setText(R.id.text_1, "1天前提醒:")
                val nextDate      = DateUtils.addTime("$beginYear-$beginMonth-$beginDay $beginHour:$beginMinute",-86400)
                calendar.time = nextDate
                val newRemind = "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH] + 1}-${calendar[Calendar.DAY_OF_MONTH]}  ${calendar[Calendar.HOUR_OF_DAY]}:${decimalFormat.format(calendar[Calendar.MINUTE])}"
                holder.setText(R.id.text_2, newRemind)
            }
            8 -> {
                holder.setText(R.id.text_1, "3天前提醒:")
                val nextDate = DateUtils.addTime("$beginYear-$beginMonth-$beginDay $beginHour:$beginMinute",-259200)
                calendar.time = nextDate
                val newRemind = "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH] + 1}-${calendar[Calendar.DAY_OF_MONTH]}  ${calendar[Calendar.HOUR_OF_DAY]}:${decimalFormat.format(calendar[Calendar.MINUTE])}"
                holder.setText(R.id.text_2, newRemind)
            }
            9 -> {
                // The custom offset is first worked out in minutes. customType 1 takes data as
                // minutes, 2 multiplies by 60 for hours and 3 multiplies by 1440 for days.
                var diff = when (item.customType) {
                    1 -> {
                        holder.setText(R.id.text_1, "${item.data}分钟前提醒")
                        item.data
                    }
                    2 -> {
                        holder.setText(R.id.text_1, "${item.data}小时前提醒")
                        item.data * 60
                    }
                    3 -> {
                        holder.setText(R.id.text_1, "${item.data}天前提醒")
                        item.data * 60 * 24
                    }
                    else -> {
                        // An unknown customType gives an offset of zero, so the start time itself
                        // is shown.
                        0
                    }
                }
                // Minutes are converted to seconds here. For example, customType 2 with data 3
                // gives a diff of 180, and -10800 is passed.
                val nextDate  = DateUtils.addTime("$beginYear-$beginMonth-$beginDay $beginHour:$beginMinute",-(diff * 60))
                calendar.time = nextDate
                val newRemind = "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH] + 1}-${calendar[Calendar.DAY_OF_MONTH]}  ${calendar[Calendar.HOUR_OF_DAY]}:${decimalFormat.format(calendar[Calendar.MINUTE])}"
                holder.setText(R.id.text_2, newRemind)
            }
            else -> {
            }
        }

    }
}
