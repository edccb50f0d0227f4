/*
 * Shows one saved schedule and lets the user edit it, delete it, or toggle its reminder switch.
 * initData takes the schedule from the companion field, or looks it up by the id in the Intent. It
 * then copies the start and end fields into this activity and calls dealData, which fills the
 * time, reminder, repeat and category rows. The reminder row moves the start time back by the
 * offset of the first reminder setting and prints the result. The switch writes iSign on the
 * shared schedule and saves it through ScheduleUtils.updateSchedule, while delete and edit hand
 * off to ScheduleUtils and AddActivity and then finish this screen.
 */
package com.xw.callshow.supershow.ui.commemorate.add

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.dialog.CXScheduleDeleteDialog
import com.xw.callshow.supershow.dialog.CXScheduleRepeatDialog
import com.xw.callshow.supershow.ui.base.BaseCXActivity
import com.xw.callshow.supershow.ui.commemorate.schedule.bean.RemindSettingBean
import com.xw.callshow.supershow.ui.commemorate.schedule.bean.Schedule
import com.xw.callshow.supershow.util.CXLunarUtil
import com.xw.callshow.supershow.util.Config
import com.xw.callshow.supershow.util.DateUtils
import com.xw.callshow.supershow.util.RxUtils
import com.xw.callshow.supershow.util.ScheduleUtils
import com.xw.callshow.supershow.util.StatusBarUtil
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import vendor.lib.support.support.action.ActionRunner

/**
 *************************************************************************
 *
 *                          作用：日程详情
 *
 *************************************************************************
 */
class ScheduleDetailsActivity : BaseCXActivity() {

    private var isRepeat = false //是否重复 0:不重复，>0:重复
    /**
     * dealData copies the start fields from the schedule. initRepeatState and initScheduleRemind
     * read these members rather than the schedule, so the members must be assigned before either
     * runs.
     */
    private var mBeginYear = 0
    private var mBeginMonth = 0
    private var mBeginDay = 0
    private var mBeginHour = 0
    private var mBeginMinute = 0
    /**
     * When the end year, month and day are all zero, dealData treats the schedule as having no end
     * and shows only the start line.
     */
    private var mEndYear = 0
    private var mEndMonth = 0
    private var mEnDay = 0
    private var mEndHour = 0
    private var mEndMinute = 0
    /**
     * Copied from schedule.repeatSetting. Its value, 0 to 6, picks the label in initRepeatState.
     */
    private var repeatState = 0 //重复设置
    private var remindList: List<RemindSettingBean>? = ArrayList() //提醒类型
    private var categoryState = -1 //分类类型
    private var remarkString = "" //备注
    /**
     * Pads a number to two digits, so minute 5 prints as 05. Hours are never passed through it, so
     * the display reads 8:05 rather than 08:05.
     */
    var decimalFormat: DecimalFormat = DecimalFormat("00")
    /**
     * One scratch calendar is reused by every reminder case to split the shifted Date back into
     * year, month, day, hour and minute.
     */
    private var calendar = Calendar.getInstance()
    companion object {
        // The schedule is handed over through this shared companion field; the Intent carries
        // only its id, from which initData reloads it when the system has recreated the process
        // and the field is unassigned. Because the same instance is shared, later writes to iSign
        // also change the caller's object.
        fun actionStart(activity: Context,schedule: Schedule) {
            this.schedule = schedule
            activity.startActivity(Intent(activity, ScheduleDetailsActivity::class.java).putExtra(Config.SCHEDULE_ID, schedule.id))
        }
        lateinit var schedule : Schedule
        val isScheduleSet get() = ::schedule.isInitialized
    }

    /**
     * 初始化数据
     */
    @SuppressLint("SetTextI18n")
    private fun dealData(
        mBeginYear: Int,
        mBeginMonth: Int,
        mBeginDay: Int,
        mBeginHour: Int,
        mBeginMinute: Int,
        mEndYear: Int,
        mEndMonth: Int,
        mEnDay: Int,
        mEndHour: Int,
        mEndMinute: Int
    ) {
        // The members are assigned first because initScheduleRemind and initRepeatState, called
        // below, read the members and not these parameters.
        this.mBeginYear = mBeginYear
        this.mBeginMonth = mBeginMonth
        this.mBeginDay = mBeginDay
        this.mBeginHour = mBeginHour
        this.mBeginMinute = mBeginMinute
        this.mEndYear = mEndYear
        this.mEndMonth = mEndMonth
        this.mEnDay = mEnDay
        this.mEndHour = mEndHour
        this.mEndMinute = mEndMinute
        // Only the first entry of this list is ever read, by initScheduleRemind.
        remindList = schedule.remindList
        repeatState = schedule.repeatSetting
        categoryState = schedule.categoryId
        remarkString = schedule.remarksString
        // Month, day and hour are printed unpadded and only the minute is padded. For example,
        // hour 8 and minute 5 give 8:05 followed by the start marker, with the weekday from
        // DateUtils.getWeek in between.
        val startDateTimeString =
            "$mBeginYear-$mBeginMonth-$mBeginDay ${DateUtils.getWeek(mBeginYear, mBeginMonth, mBeginDay)}  $mBeginHour:" + decimalFormat.format(
                mBeginMinute
            ) + "开始"
        // The end line appears only when an end date is set; all zeros mean no end, and then only
        // the start line is shown.
        val endDateTimeString = if (this.mEndYear > 0 && this.mEndMonth > 0 && this.mEnDay > 0 && this.mEndHour >= 0 && this.mEndMinute >= 0) {
            "$mEndYear-$mEndMonth-$mEnDay ${DateUtils.getWeek(mEndYear, mEndMonth, mEnDay)}  $mEndHour:" + decimalFormat.format(mEndMinute) + "结束"
        } else {
            ""
        }
        // With no end, the time row holds one line; otherwise the start and end lines are joined
        // by a newline.
        if (endDateTimeString.isEmpty()) {
            findViewById<TextView>(R.id.schedule_details_time).text = startDateTimeString
        } else {
            findViewById<TextView>(R.id.schedule_details_time).text = "$startDateTimeString\n$endDateTimeString"
        }
        // Both calls depend on the member fields and remindList set above, so they must stay after
        // those assignments.
        initScheduleRemind()
        initRepeatState(repeatState)
        // The category tag is hidden when categoryString is null or empty, and is otherwise made
        // visible and shown with that text.
        if(TextUtils.isEmpty(schedule.categoryString)){
            findViewById<TextView>(R.id.schedule_details_category_tip).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.schedule_details_category_tip).visibility = View.VISIBLE
            findViewById<TextView>(R.id.schedule_details_category_tip).text = schedule.categoryString
        }
    }

    /**
     * 重复设置
     */
    private fun initRepeatState(repeat_state: Int) {
        // Weekly, monthly and yearly labels are built from the start date. For example, a monthly
        // repeat with start day 15 reads 每月15日. A value outside 0 to 6 leaves the label with
        // whatever text the layout gave it.
        when (repeat_state) {
            0 -> {
                findViewById<TextView>(R.id.schedule_details_repeat_tip).text = "不重复"
            }
            1 -> {
                findViewById<TextView>(R.id.schedule_details_repeat_tip).text = "每天"
            }
            2 -> {
                findViewById<TextView>(R.id.schedule_details_repeat_tip).text = "每" + DateUtils.getWeek(mBeginYear, mBeginMonth, mBeginDay)
            }
            3 -> {
                findViewById<TextView>(R.id.schedule_details_repeat_tip).text = "每月" + mBeginDay + "日"
            }
            4 -> {
                findViewById<TextView>(R.id.schedule_details_repeat_tip).text = "每年" + mBeginMonth + "月" + mBeginDay + "日"
            }
            5 -> {
                // Cases 5 and 6 convert the start date with CXLunarUtil.solarToLunar and print
                // entries of the returned array. Case 5 uses index 1 alone, while case 6 joins
                // indexes 0 and 1.
                val s = CXLunarUtil.solarToLunar(mBeginYear, mBeginMonth, mBeginDay)
                findViewById<TextView>(R.id.schedule_details_repeat_tip).text = "农历每月" + s[1] + "号"
            }
            6 -> {
                val s = CXLunarUtil.solarToLunar(mBeginYear, mBeginMonth, mBeginDay)
                findViewById<TextView>(R.id.schedule_details_repeat_tip).text = "农历每年" + s[0] + s[1] + "号"
            }
        }
    }

    /**
     * 删除日程弹框
     */
    var scheduleDeleteDialog: CXScheduleDeleteDialog? = null

    /**
     * 初始化删除日程弹框
     */
    internal fun initScheduleDeleteDialog() {
        // isRepeat is read here when the dialog is created, so initData must already have set it.
        // Each call builds a new dialog and replaces the previous reference.
        scheduleDeleteDialog = CXScheduleDeleteDialog(this,isRepeat)
        scheduleDeleteDialog?.setOnSelectButtonListener(object : CXScheduleDeleteDialog.OnSelectButtonListener{
            override fun sure() {
               // On confirmation, the schedule is removed through ScheduleUtils and the screen
               // closes.
               ScheduleUtils.deleteScheduleList(schedule)
                finish()
            }
        })
        scheduleDeleteDialog?.show()
    }

    /**
     * 初始化提醒
     */
    @SuppressLint("SetTextI18n")
    private fun initScheduleRemind() {
        // An empty list shows the same text as reminder type 1. Any entries after the first are
        // ignored.
        if (remindList!!.size <= 0) {
            findViewById<TextView>(R.id.schedule_details_remind_tip).text = "提醒"
            findViewById<TextView>(R.id.schedule_details_remind_time).text = "不提醒"
            return
        }
        if(remindList!!.size >= 1){
            // Type 2 prints the start time unchanged. Types 3 to 8 pass a fixed negative number to
            // DateUtils.addTime. In the custom case that number is data times 60, 3600 or 86400,
            // so it counts seconds. A type not listed here leaves both texts as they were.
            when (remindList!![0].type) {
                1 -> {
                    /**
                     * 不提醒
                     */
                    findViewById<TextView>(R.id.schedule_details_remind_tip).text = "提醒"
                    findViewById<TextView>(R.id.schedule_details_remind_time).text = "不提醒"
                }
                2 -> {
                    /**
                     * 正点提醒
                     */
                    findViewById<TextView>(R.id.schedule_details_remind_tip).text = "正点提醒"
                    findViewById<TextView>(R.id.schedule_details_remind_time).text = "$mBeginYear-$mBeginMonth-$mBeginDay  $mBeginHour:" + decimalFormat.format(mBeginMinute)
                }
                3 -> {
                    /**
                     * 五分钟前提醒
                     */
                    findViewById<TextView>(R.id.schedule_details_remind_tip).text = "5分钟前提醒"
                    // The start time is rebuilt as unpadded text for DateUtils.addTime. For
                    // example, a start of 0:05 minus 300 gives 0:00 on the same day, while 0:03
                    // crosses back to 23:58 on the previous day, so the printed date changes as
                    // well.
                    val addTime = DateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", -300)
                    calendar.time = addTime
                    // Calendar.MONTH counts from zero, so 1 is added to print the same month
                    // numbering as the start line.
                    findViewById<TextView>(R.id.schedule_details_remind_time).text = "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH)+1}-" +
                                    "${calendar.get(Calendar.DATE)}  ${calendar.get(Calendar.HOUR_OF_DAY)}:" + decimalFormat.format(calendar.get(Calendar.MINUTE))
                }
                4 -> {
                    /**
                     * 十分钟前提醒
                     */
                    findViewById<TextView>(R.id.schedule_details_remind_tip).text = "10分钟前提醒"
                    val addTime = DateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", -600)
                    calendar.time = addTime
                    findViewById<TextView>(R.id.schedule_details_remind_time).text = "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH)+1}-" +
                            "${calendar.get(Calendar.DATE)}  ${calendar.get(Calendar.HOUR_OF_DAY)}:" + decimalFormat.format(calendar.get(Calendar.MINUTE))
                }
                5 -> {
                    /**
                     * 三十分钟前提醒
                     */
                    findViewById<TextView>(R.id.schedule_details_remind_tip).text = "30分钟前提醒"
                    val addTime = DateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", -1800)
                    calendar.time = addTime
                    findViewById<TextView>(R.id.schedule_details_remind_time).text = "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH)+1}-" +
                            "${calendar.get(Calendar.DATE)}  ${calendar.get(Calendar.HOUR_OF_DAY)}:" + decimalFormat.format(calendar.get(Calendar.MINUTE))
                }
                6 -> {
                    /**
                     * 一小时前提醒
                     */
                    findViewById<TextView>(R.id.schedule_details_remind_tip).text = "1小时前提醒"
                    val addTime = DateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", -3600)
                    calendar.time = addTime
                    findViewById<TextView>(R.id.schedule_details_remind_time).text = "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH)+1}-" +
                            "${calendar.get(Calendar.DATE)}  ${calendar.get(Calendar.HOUR_OF_DAY)}:" + decimalFormat.format(calendar.get(Calendar.MINUTE))
                }
                7 -> {
                    /**
                     * 一天前提醒
                     */
                    findViewById<TextView>(R.id.schedule_details_remind_tip).text = "1天前提醒"
                    val addTime = DateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", -86400)
                    calendar.time = addTime
                    findViewById<TextView>(R.id.schedule_details_remind_time).text = "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH)+1}-" +
                            "${calendar.get(Calendar.DATE)}  ${calendar.get(Calendar.HOUR_OF_DAY)}:" + decimalFormat.format(calendar.get(Calendar.MINUTE))
                }
                8 -> {
                    /**
                     * 三天前提醒
                     */
                    findViewById<TextView>(R.id.schedule_details_remind_tip).text = "3天前提醒"
                    val addTime = DateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", -259200)
                    calendar.time = addTime
                    findViewById<TextView>(R.id.schedule_details_remind_time).text = "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH)+1}-" +
                            "${calendar.get(Calendar.DATE)}  ${calendar.get(Calendar.HOUR_OF_DAY)}:" + decimalFormat.format(calendar.get(Calendar.MINUTE))
                }
                9 -> {
                    /**
                     * 自定义提醒
                     */
                    var addTime : Date? = null
                    // customType 1, 2 and 3 count data in minutes, hours and days. For example,
                    // customType 2 with data 2 passes -7200, which is two hours earlier. Any other
                    // customType keeps the tip text unchanged and shows the start time itself.
                    when(remindList!![0].customType){
                        1 -> { //分钟
                            findViewById<TextView>(R.id.schedule_details_remind_tip).text = remindList!![0].data.toString()+"分钟前提醒"
                            addTime = DateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", -remindList!![0].data*60)
                        }
                        2 -> { //小时
                            findViewById<TextView>(R.id.schedule_details_remind_tip).text = remindList!![0].data.toString()+"小时前提醒"
                            addTime = DateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", -remindList!![0].data*60*60)
                        }
                        3 -> { //天
                            findViewById<TextView>(R.id.schedule_details_remind_tip).text = remindList!![0].data.toString()+"天前提醒"
                            addTime = DateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", -remindList!![0].data*60*60*24)
                        }
                        else -> { //未知类型：不偏移
                            addTime = DateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", 0)
                        }
                    }
                    // Every branch above assigns addTime, so the calendar is loaded from whichever
                    // offset was chosen.
                    calendar.time = addTime
                    findViewById<TextView>(R.id.schedule_details_remind_time).text = "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH)+1}-" +
                            "${calendar.get(Calendar.DATE)}  ${calendar.get(Calendar.HOUR_OF_DAY)}:" + decimalFormat.format(calendar.get(Calendar.MINUTE))

                }
            }
        }
    }

    /**
     * 重复弹框
     */
    var scheduleRepeatDialog : CXScheduleRepeatDialog? = null
    /*初始化重复设置弹框*/
    private fun initScheduleRepeatDialog(iFlag: Boolean) {
        // iFlag is the switch's selected state at the moment the dialog opens. In sure, the switch
        // and iSign both become its opposite. In cancel, both are set back to it. Both paths save
        // the schedule, even when nothing changed.
        scheduleRepeatDialog = CXScheduleRepeatDialog(this,iFlag)
        scheduleRepeatDialog?.setOnSelectButtonListener(object :CXScheduleRepeatDialog.OnSelectButtonListener{
            override fun sure(iFlag: Boolean) {
                findViewById<ImageView>(R.id.schedule_details_tip_switch).isSelected = !iFlag
                schedule.iSign = !iFlag
                ScheduleUtils.updateSchedule(schedule)
            }

            override fun cancel(iFlag: Boolean) {
                findViewById<ImageView>(R.id.schedule_details_tip_switch).isSelected = iFlag
                schedule.iSign = iFlag
                ScheduleUtils.updateSchedule(schedule)
            }

        })
        scheduleRepeatDialog?.show()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_schedule_details
    }

    override fun initView(savedInstanceState: Bundle?) {
        val emptyTopLayout = findViewById<RelativeLayout>(R.id.schedule_details_rl_top)
        // Pads the top bar with StatusBarUtil and requests dark status-bar mode before the title
        // texts are set.
        StatusBarUtil.setPaddingSmart(this,emptyTopLayout)
        StatusBarUtil.darkMode(this,true)
        findViewById<TextView>(R.id.schedule_details_tv_title).text = "日程详情"
        findViewById<TextView>(R.id.schedule_details_tv_right_title).text = " 编辑 "
        findViewById<TextView>(R.id.schedule_details_tv_right_title).setTextColor(resources.getColor(R.color.comm_edit_text, null))
        findViewById<ImageView>(R.id.schedule_details_iv_back).setOnClickListener{
            finish()
        }
        //编辑
        RxUtils.doubleClick(findViewById(R.id.schedule_details_tv_right_title),object : RxUtils.OnEvent{
            override fun onEventClick() {
                // The editor receives 0 and the same schedule object. This screen finishes
                // straight after starting it, so pressing back in the editor does not return here.
                ActionRunner.execute(this@ScheduleDetailsActivity) {
                    AddActivity.actionStartSchedule(this@ScheduleDetailsActivity,0,schedule)
                    finish()
                }
            }
        })
        //删除日程
        RxUtils.doubleClick(findViewById(R.id.schedule_details_delete),object : RxUtils.OnEvent{
            override fun onEventClick() {
                // The delete dialog opens through the same ActionRunner wrapper as the edit
                // action.
                ActionRunner.execute(this@ScheduleDetailsActivity) {
                    initScheduleDeleteDialog()
                }
            }
        })
        //重复设置
        RxUtils.doubleClick(findViewById(R.id.schedule_details_tip_switch),object : RxUtils.OnEvent{
            override fun onEventClick() {
                // A repeating schedule goes through the dialog. A non-repeating one flips iSign
                // directly, updating the view and storage together.
                if(isRepeat){
                    initScheduleRepeatDialog(findViewById<ImageView>(R.id.schedule_details_tip_switch).isSelected)
                }else{
                    findViewById<ImageView>(R.id.schedule_details_tip_switch).isSelected = !schedule.iSign
                    schedule.iSign = !schedule.iSign
                    ScheduleUtils.updateSchedule(schedule)
                }
            }
        })
        // This second control runs the same logic as the switch handler above, so any change to
        // one handler must be repeated in the other.
        RxUtils.doubleClick(findViewById(R.id.schedule_details_switch_tip),object : RxUtils.OnEvent{
            override fun onEventClick() {
                if(isRepeat){
                    initScheduleRepeatDialog(findViewById<ImageView>(R.id.schedule_details_tip_switch).isSelected)
                }else{
                    findViewById<ImageView>(R.id.schedule_details_tip_switch).isSelected = !schedule.iSign
                    schedule.iSign = !schedule.iSign
                    ScheduleUtils.updateSchedule(schedule)
                }
            }
        })
    }

    override fun initData() {
        // If the companion field was never assigned, the schedule is looked up by the Intent id,
        // which defaults to 0 when absent. Kotlin's first throws NoSuchElementException when no
        // stored schedule has that id. Once set, the static field is reused on later openings
        // until actionStart assigns a new schedule.
        if (!isScheduleSet) schedule = ScheduleUtils.getScheduleList().first { it.id == intent.getIntExtra(Config.SCHEDULE_ID, 0) }
        findViewById<TextView>(R.id.schedule_details_name).text = schedule.content
        // Any repeatSetting above 0 counts as repeating. The delete dialog and both switch
        // handlers read this flag.
        isRepeat = if(schedule.repeatSetting>0){
            true
        } else{
            false
        }
        dealData(schedule.beginYear,schedule.beginMonth,schedule.beginDay,schedule.beginHour,schedule.beginMinute,
            schedule.endYear,schedule.endMonth,schedule.enDay,schedule.endHour,schedule.endMinute)
        // The switch starts from the stored iSign. After that, the handlers in initView keep the
        // view and iSign in step.
        findViewById<ImageView>(R.id.schedule_details_tip_switch).isSelected = schedule.iSign
    }
}
