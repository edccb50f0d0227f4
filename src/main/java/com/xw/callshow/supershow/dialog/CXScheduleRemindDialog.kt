/*
 * Shows a reminder for one schedule entry in the base dialog at 80% of the screen width, with no
 * enter or exit animation. init fills in the start time and the message from the schedule. The
 * ten-minute button re-arms the schedule's clock through Config and then closes the dialog; the
 * other button only closes it.
 */
package com.xw.callshow.supershow.dialog

import android.animation.AnimatorSet
import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.ui.commemorate.schedule.bean.Schedule
import com.xw.callshow.supershow.util.Config
import java.text.DecimalFormat

class CXScheduleRemindDialog(context: Context,private var schedule: Schedule) : CXBaseDialog(context) {
    /**
     * Pads only the minutes to two digits: beginHour 9 with beginMinute 5 shows as "9:05", because
     * the hour is printed unpadded.
     */
    var decimalFormat = DecimalFormat("00")
    override fun getContentViewId(): Int {
       return R.layout.dialog_schedule_remind
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    override fun setExitAnim(): AnimatorSet? {
       return null
    }

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    @SuppressLint("SetTextI18n")
    override fun init() {
        val beginTime = findViewById<TextView>(R.id.dialog_schedule_remind_begin)
        beginTime.text = "本条开始时间：${schedule.beginHour}:${decimalFormat.format(schedule.beginMinute)}"
        val content = findViewById<TextView>(R.id.dialog_schedule_remind_message)
        content.text = schedule.content
        // Remind again in ten minutes
        findViewById<TextView>(R.id.dialog_schedule_remind_ten_late).setOnClickListener {
            // The delay passed to Config is 10*60 = 600, and the same schedule object is re-armed.
            Config.setupScheduleClock(schedule,10*60)
            dismiss()
        }
        findViewById<TextView>(R.id.dialog_schedule_remind_i_know).setOnClickListener {
            dismiss()
        }
    }
}
