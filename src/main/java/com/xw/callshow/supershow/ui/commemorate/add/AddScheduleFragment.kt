/*
 * Screen for creating or editing one schedule entry: it shows the begin and end times, a reminder
 * summary, a repeat rule, a category and remarks, and saves the whole entry through ScheduleUtils.
 * The Schedule object must be passed in with initScheduleData before initData runs. An id of 0
 * marks a new entry, which gets a fresh id and the current time; any other id loads the stored
 * values through dealData. Setting screens report back through onActivityResult and redraw their
 * own labels, and category changes arrive over EventBus. Saving first requests permissions, then
 * toAddSchedule copies the fields into the schedule, stores it, posts an event and closes the
 * activity.
 */
package com.xw.callshow.supershow.ui.commemorate.add

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.adapter.CXAddScheduleListAdapter
import com.xw.callshow.supershow.dialog.CXBeginEndSettingDateDialog
import com.xw.callshow.supershow.ui.base.BaseCXFragment
import com.xw.callshow.supershow.ui.commemorate.schedule.bean.CategorySettingBean
import com.xw.callshow.supershow.ui.commemorate.schedule.bean.RemindSettingBean
import com.xw.callshow.supershow.ui.commemorate.schedule.bean.Schedule
import com.xw.callshow.supershow.util.CXLunarUtil
import com.xw.callshow.supershow.util.Config
import com.xw.callshow.supershow.util.DateUtils
import com.xw.callshow.supershow.util.RxUtils
import com.xw.callshow.supershow.util.ScheduleUtils
import com.xw.callshow.supershow.util.ToastUtils

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Calendar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

/**
 * Keeps the editable state of one schedule in plain fields and copies it into the Schedule object
 * only when saving, so nothing is stored until toAddSchedule runs.
 */
@Suppress("DEPRECATION")
class AddScheduleFragment : BaseCXFragment() {

    /**
     * Begin date and time as shown on screen. The month is 1-based, because initData adds one to
     * Calendar.MONTH. The minute is zero-padded only when it is displayed.
     */
    internal var mBeginYear: Int = 0
    internal var mBeginMonth: Int = 0
    internal var mBeginDay: Int = 0
    internal var mBeginHour: Int = 0
    internal var mBeginMinute: Int = 0

    /**
     * End date and time. A year, month or day of 0 means there is no end: dealData then leaves the
     * end label alone, and toAddSchedule stores the zeros as they are.
     */
    internal var mEndHour: Int = 0
    internal var mEndMinute: Int = 0
    internal var mEndYear: Int = 0
    internal var mEndMonth: Int = 0
    internal var mEnDay: Int = 0
    internal var beginEndSettingDateDialog: CXBeginEndSettingDateDialog? = null

    /**
     * Set by initScheduleData. Because it is lateinit, reading it in initData, dealData or
     * toAddSchedule before that call throws UninitializedPropertyAccessException.
     */
    private lateinit var schedule: Schedule

    /**
     * Id written into the schedule on save. When editing it is the stored id; for a new entry it
     * is 1 if the store is empty, otherwise Config.scheduleId + 1.
     */
    private var selectId = 0
    /**
     * Weekday bitmask for weekly repeats, or 0 when the rule is not weekday-based. toAddSchedule
     * replaces any value of 0 or below with -1 or -2 before saving.
     */
    private var selectDays = 0

    private var addScheduleListAdapter: CXAddScheduleListAdapter? = null
    /**
     * Reminder entries drawn by initScheduleRemind. The reminder settings result replaces the
     * whole list, and it is copied into the schedule on save. Every read uses !!, so it must never
     * be set to null.
     */
    internal var remindList: MutableList<RemindSettingBean>? = ArrayList()
    /**
     * Repeat rule code from 0 to 6, as decoded by initRepeatState.
     */
    internal var repeatState = 0
    /**
     * Stays -1 until a category is loaded or chosen. onEvent compares incoming category ids
     * against it.
     */
    internal var categoryId = -1
    internal var categoryString: String = ""
    internal var remarkString: String = ""

    override fun setLayoutResId(): Int {
        return R.layout.fragment_add_schedule
    }

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        RxPermissions(this)
            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe(object : Observer<Boolean> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }

                // The combined result goes to CheckAndRequestPermissionConsumer: a grant saves,
                // a denial asks through CXCancelReminderDialog, whose cancel saves too. An error
                // does nothing and shows no message.
                override fun onNext(aBoolean: Boolean) {
                    // The single Boolean is wrapped in a Permission for the write permission only,
                    // with the rationale flag false, because the consumer accepts Permission
                    // objects.
                    CheckAndRequestPermissionConsumer(this@AddScheduleFragment)
                        .accept(Permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, aBoolean, false))
                }

            })
    }

    /**
     * Pads numbers to two digits and is used only for minutes, so 9:5 is shown as 9:05. Hours,
     * days and months are never padded.
     */
    internal var decimalFormat: DecimalFormat = DecimalFormat("00")

    /**
     * Loads an existing schedule into the screen. It copies the ten date parts into the fields and
     * writes the begin label, then takes the reminders, repeat code, category and remarks from
     * schedule. The fields must be set before initScheduleRemind and initRepeatState run, because
     * both build their labels from mBegin*.
     */
    @SuppressLint("SetTextI18n")
    private fun dealData(
        beginYear: Int,
        beginMonth: Int,
        beginDay: Int,
        beginHour: Int,
        beginMinute: Int,
        endYear: Int,
        endMonth: Int,
        enDay: Int,
        endHour: Int,
        endMinute: Int
    ) {
        mBeginYear = beginYear
        mBeginMonth = beginMonth
        mBeginDay = beginDay
        mBeginHour = beginHour
        mBeginMinute = beginMinute
        mEndYear = endYear
        mEndMonth = endMonth
        mEnDay = enDay
        mEndHour = endHour
        mEndMinute = endMinute
        val date = requireView().findViewById<TextView>(R.id.add_schedule_begin_time_date)
        // Label format is year-month-day, two spaces, then hour:minute. For example, month 3, day
        // 7 at 14:05 gives "<year>-3-7  14:05", with only the minute padded.
        date.setText("$beginYear-$beginMonth-$beginDay  $beginHour:${decimalFormat.format(mBeginMinute)}")
        // End text is written only when an end date is set (all zeros mean no end). Otherwise the
        // view keeps whatever it already showed.
        if (mEndYear > 0 && mEndMonth > 0 && mEnDay > 0 && mEndHour >= 0 && mEndMinute >= 0) {
            val end = requireView().findViewById<TextView>(R.id.add_schedule_end_time_date)
            end.setText("$endYear-$endMonth-$enDay  $endHour:${decimalFormat.format(mEndMinute)}")
        }

        // remindList now refers to the list held by schedule. onActivityResult later replaces
        // remindList with a new list and does not change schedule, until toAddSchedule assigns the
        // list back.
        remindList = schedule.remindList
        repeatState = schedule.repeatSetting
        categoryId = schedule.categoryId
        categoryString = schedule.categoryString
        remarkString = schedule.remarksString
        // An empty category string falls back to the fixed default label text. The categoryId
        // taken from schedule is kept in both cases.
        if (TextUtils.isEmpty(categoryString)) {
            val typeString = requireView().findViewById<TextView>(R.id.add_schedule_type)
            typeString.setText("未分类")
        } else {
            val typeString = requireView().findViewById<TextView>(R.id.add_schedule_type)
            typeString.setText(categoryString)
        }
        val remarkStr = requireView().findViewById<TextView>(R.id.add_schedule_remarks)
        remarkStr.setText(remarkString)

        initScheduleRemind()

        initRepeatState(repeatState)
    }

    /**
     * Sets the repeat label and selectDays from a repeat code. Codes 1 and 2 give a weekday
     * bitmask; codes 0 and 3 to 6 leave 0, which toAddSchedule later turns negative. A code
     * outside 0 to 6 changes neither the label nor selectDays.
     */
    @SuppressLint("SetTextI18n")
    fun initRepeatState(repeatState: Int) {
        when (repeatState) {
            0 -> {
                selectDays = 0
                val repeat = requireView().findViewById<TextView>(R.id.add_schedule_repeat)
                repeat.setText("不重复")
            }
            1 -> {
                // 127 is all seven weekday bits: 1+2+4+8+16+32+64.
                selectDays = 127

                val repeat = requireView().findViewById<TextView>(R.id.add_schedule_repeat)
                repeat.setText("每天")
            }
            2 -> {
                // The weekday of the begin date picks one bit: Monday 1, Tuesday 2, Wednesday 4,
                // Thursday 8, Friday 16, Saturday 32, Sunday 64. A begin date on a Thursday gives
                // 8 and a label built from the returned weekday name. Any other string from
                // getWeek gives 0.
                val week: String? = DateUtils.getWeek(mBeginYear, mBeginMonth, mBeginDay)
                selectDays = when (week) {
                    "周一" -> {
                        1
                    }
                    "周三" -> {
                        4
                    }
                    "周二" -> {
                        2
                    }
                    "周五" -> {
                        16
                    }
                    "周六" -> {
                        32
                    }
                    "周四" -> {
                        8
                    }
                    "周日" -> {
                        64
                    }
                    else -> {
                        0
                    }
                }
                val repeat = requireView().findViewById<TextView>(R.id.add_schedule_repeat)
                repeat.setText("每$week")
            }
            3 -> {
                selectDays = 0
                val repeat = requireView().findViewById<TextView>(R.id.add_schedule_repeat)
                // The monthly and yearly labels read the begin day and month, so mBegin* must
                // already be set by dealData or initData.
                repeat.setText("每月${mBeginDay}日")
            }
            4 -> {
                selectDays = 0
                val repeat = requireView().findViewById<TextView>(R.id.add_schedule_repeat)
                repeat.setText("每年${mBeginMonth}月${mBeginDay}日")
            }
            5 -> {
                selectDays = 0
                // The lunar rules convert the begin date with CXLunarUtil. The monthly label shows
                // element 1 of the result, and the yearly label joins elements 0 and 1.
                val lunarCalendar = CXLunarUtil.solarToLunar(mBeginYear, mBeginMonth, mBeginDay)
                val repeat = requireView().findViewById<TextView>(R.id.add_schedule_repeat)
                repeat.setText("农历每月${lunarCalendar[1]}号")
            }
            6 -> {
                selectDays = 0
                val lunarCalendar = CXLunarUtil.solarToLunar(mBeginYear, mBeginMonth, mBeginDay)
                val repeat = requireView().findViewById<TextView>(R.id.add_schedule_repeat)
                repeat.setText("农历每年${lunarCalendar[0]}${lunarCalendar[1]}号")
            }
        }
    }

    /**
     * Draws the reminder row from the size of remindList. With no entries it shows the no-reminder
     * text. With one entry it shows that reminder's title and trigger time. With two or more it
     * shows the list and a count. The RecyclerView is hidden, and the divider uses
     * comm_remind_divider, unless there are at least two entries.
     */
    @SuppressLint("SetTextI18n")
    fun initScheduleRemind() {
        if (remindList!!.size <= 0) {
            val remindView = requireView().findViewById<RecyclerView>(R.id.rcv_add_schedule)
            remindView.visibility = View.GONE
            val remindView1 = requireView().findViewById<View>(R.id.add_schedule_remind_view1)
            remindView1.setBackgroundColor(requireActivity().resources.getColor(R.color.comm_remind_divider, null))
            val remindTitle = requireView().findViewById<TextView>(R.id.add_schedule_remind_title)
            remindTitle.setText("提醒")
            val remindText = requireView().findViewById<TextView>(R.id.add_schedule_remind)
            remindText.setText("不提醒")
        } else if (remindList!!.size == 1) {
            val remindView = requireView().findViewById<RecyclerView>(R.id.rcv_add_schedule)
            remindView.visibility = View.GONE
            val remindView1 = requireView().findViewById<View>(R.id.add_schedule_remind_view1)
            remindView1.setBackgroundColor(requireActivity().resources.getColor(R.color.comm_remind_divider, null))

            // Type codes for a single reminder: 1 is drawn like an empty list, 2 is at the begin
            // time, 3 to 8 are fixed offsets, and 9 is custom. Any other code leaves the title and
            // time text as they were.
            when (remindList!![0].type) {
                1 -> {
                    val remindView = requireView().findViewById<RecyclerView>(R.id.rcv_add_schedule)
                    remindView.visibility = View.GONE
                    val remindView1 = requireView().findViewById<View>(R.id.add_schedule_remind_view1)
                    remindView1.setBackgroundColor(requireActivity().resources.getColor(R.color.comm_remind_divider, null))
                    val remindTitle = requireView().findViewById<TextView>(R.id.add_schedule_remind_title)
                    remindTitle.setText("提醒")
                    val remindText = requireView().findViewById<TextView>(R.id.add_schedule_remind)
                    remindText.setText("不提醒")
                }
                2 -> {
                    val remindTitle = requireView().findViewById<TextView>(R.id.add_schedule_remind_title)
                    remindTitle.setText("正点提醒")
                    val remindText = requireView().findViewById<TextView>(R.id.add_schedule_remind)
                    remindText.setText("$mBeginYear-$mBeginMonth-$mBeginDay  $mBeginHour:${decimalFormat.format(mBeginMinute)}")
                }
                3 -> {
                    val remindTitle = requireView().findViewById<TextView>(R.id.add_schedule_remind_title)
                    remindTitle.setText("5分钟前提醒")
                    // The begin time is passed to DateUtils.addTime as text, with an offset given
                    // as minutes times 60. The result is stored in the shared calendar, which the
                    // label then reads. Code 3 passes -300 here, code 4 passes -600 and code 8
                    // passes -259200. Calendar.MONTH is zero-based, hence the + 1. This overwrites
                    // calendar, so it no longer holds the construction time.
                    calendar.time =
                        DateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", -5 * 60)

                    val remindText = requireView().findViewById<TextView>(R.id.add_schedule_remind)
                    remindText.setText("${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(
                        Calendar.DAY_OF_MONTH)}  ${calendar.get(Calendar.HOUR_OF_DAY)}:${decimalFormat.format(calendar.get(
                        Calendar.MINUTE))}")
                }
                4 -> {
                    val remindTitle = requireView().findViewById<TextView>(R.id.add_schedule_remind_title)
                    remindTitle.setText("10分钟前提醒")
                    calendar.time =
                        DateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", -10 * 60)

                    val remindText = requireView().findViewById<TextView>(R.id.add_schedule_remind)
                    remindText.setText("${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(
                        Calendar.DAY_OF_MONTH)}  ${calendar.get(Calendar.HOUR_OF_DAY)}:${decimalFormat.format(calendar.get(
                        Calendar.MINUTE))}")
                }
                5 -> {
                    val remindTitle = requireView().findViewById<TextView>(R.id.add_schedule_remind_title)
                    remindTitle.setText("30分钟前提醒")

                    calendar.time =
                        DateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", -30 * 60)

                    val remindText = requireView().findViewById<TextView>(R.id.add_schedule_remind)
                    remindText.setText("${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(
                        Calendar.DAY_OF_MONTH)}  ${calendar.get(Calendar.HOUR_OF_DAY)}:${decimalFormat.format(calendar.get(
                        Calendar.MINUTE))}")
                }
                6 -> {
                    val remindTitle = requireView().findViewById<TextView>(R.id.add_schedule_remind_title)
                    remindTitle.setText("1小时前提醒")
                    calendar.time =
                        DateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", -60 * 60)

                    val remindText = requireView().findViewById<TextView>(R.id.add_schedule_remind)
                    remindText.setText("${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(
                        Calendar.DAY_OF_MONTH)}  ${calendar.get(Calendar.HOUR_OF_DAY)}:${decimalFormat.format(calendar.get(
                        Calendar.MINUTE))}")

                }
                7 -> {
                    val remindTitle = requireView().findViewById<TextView>(R.id.add_schedule_remind_title)
                    remindTitle.setText("1天前提醒")
                    calendar.time =
                        DateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", -24 * 60 * 60)

                    val remindText = requireView().findViewById<TextView>(R.id.add_schedule_remind)
                    remindText.setText("${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(
                        Calendar.DAY_OF_MONTH)}  ${calendar.get(Calendar.HOUR_OF_DAY)}:${decimalFormat.format(calendar.get(
                        Calendar.MINUTE))}")
                }
                8 -> {
                    val remindTitle = requireView().findViewById<TextView>(R.id.add_schedule_remind_title)
                    remindTitle.setText("3天前提醒")
                    calendar.time =
                        DateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", -72 * 60 * 60)

                    val remindText = requireView().findViewById<TextView>(R.id.add_schedule_remind)
                    remindText.setText("${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(
                        Calendar.DAY_OF_MONTH)}  ${calendar.get(Calendar.HOUR_OF_DAY)}:${decimalFormat.format(calendar.get(
                        Calendar.MINUTE))}")

                }
                9 -> {
                    // Custom reminders convert data into minutes by unit: customType 1 is minutes,
                    // 2 is hours (times 60) and 3 is days (times 1440). For example, data 2 with
                    // customType 2 gives 120 minutes and an offset of -7200. Any other customType
                    // gives 0, so the shown time equals the begin time and the title stays
                    // unchanged.
                    val beforeTime = when (remindList!![0].customType) {
                        1 -> {
                            val remindTitle = requireView().findViewById<TextView>(R.id.add_schedule_remind_title)
                            remindTitle.setText(remindList!![0].data.toString() + "分钟前提醒")
                            remindList!![0].data
                        }
                        2 -> {
                            val remindTitle = requireView().findViewById<TextView>(R.id.add_schedule_remind_title)
                            remindTitle.setText(remindList!![0].data.toString() + "小时前提醒")
                            60 * remindList!![0].data
                        }
                        3 -> {
                            val remindTitle = requireView().findViewById<TextView>(R.id.add_schedule_remind_title)
                            remindTitle.setText(remindList!![0].data.toString() + "天前提醒")
                            24 * 60 * (remindList!![0].data)
                        }
                        else -> {
                            0
                        }
                    }
                    calendar.time =
                        DateUtils.addTime("$mBeginYear-$mBeginMonth-$mBeginDay $mBeginHour:$mBeginMinute", -(beforeTime * 60))
                    val remindText = requireView().findViewById<TextView>(R.id.add_schedule_remind)
                    remindText.setText("${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(
                        Calendar.DAY_OF_MONTH)}  ${calendar.get(Calendar.HOUR_OF_DAY)}:${decimalFormat.format(calendar.get(
                        Calendar.MINUTE))}")
                }
            }

        } else {
            // With two or more reminders, the adapter lists each entry and receives the begin date
            // to work from. The ?. calls do nothing if initView has not yet created the adapter.
            val remindView = requireView().findViewById<RecyclerView>(R.id.rcv_add_schedule)
            remindView.visibility = View.VISIBLE
            val remindView1 = requireView().findViewById<View>(R.id.add_schedule_remind_view1)
            remindView1.setBackgroundColor(requireActivity().resources.getColor(R.color.comm_remind_divider_list, null))

            val remindTitle = requireView().findViewById<TextView>(R.id.add_schedule_remind_title)
            remindTitle.setText("提醒次数")
            val remindText = requireView().findViewById<TextView>(R.id.add_schedule_remind)
            remindText.setText("${remindList!!.size}次")

            addScheduleListAdapter?.setBeginDate(mBeginYear, mBeginMonth, mBeginDay, mBeginHour, mBeginMinute)
            addScheduleListAdapter?.setList(remindList)

        }
    }


    /**
     * Created with the current time when the fragment object is built. initData reads it for a new
     * schedule's default begin time, and initScheduleRemind later overwrites it as scratch space.
     */
    private val calendar: Calendar = Calendar.getInstance()

    /**
     * Saves the screen into schedule. Text that is empty after trimming only shows a toast.
     * Otherwise every field is copied, the schedule is inserted, an event is posted and the host
     * activity finishes, so nothing should follow this call.
     */
    internal fun toAddSchedule() {
        val editText = requireView().findViewById<EditText>(R.id.add_schedule_edit)
        var content = editText.text.toString()
        content = content.trim()
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShort("内容不能为空")
        } else {
            // For rules that are not weekday-based, selectDays becomes a marker. It is -1 when the
            // begin time in minutes of the day is later than Config.getCurrentDayMinutes(), and -2
            // otherwise. For example, 14:30 is 870, which gives -1 against 600 and -2 against 900.
            // A weekday bitmask is kept as it is.
            if (selectDays <= 0) {
                selectDays = if (((mBeginHour * 60) + mBeginMinute) > Config.getCurrentDayMinutes()) {
                    -1
                } else {
                    -2
                }
            }
            // Saving a new schedule writes its id back to Config.scheduleId, so the next new
            // schedule gets the following number.
            if (schedule.id == 0) Config.scheduleId = selectId

            // The date string is built from the begin year, month and day with separator
            // characters between them. timeInMinutes is hour*60+minute, so 14:30 is stored as 870.
            schedule.date = "$mBeginYear\u5e74$mBeginMonth\u6708$mBeginDay\u65e5"
            schedule.id = selectId
            schedule.timeInMinutes = mBeginHour * 60 + mBeginMinute
            schedule.days = selectDays
            schedule.content = content
            schedule.beginYear = mBeginYear
            schedule.beginMonth = mBeginMonth
            schedule.beginDay = mBeginDay
            schedule.beginHour = mBeginHour
            schedule.beginMinute = mBeginMinute
            schedule.endYear = mEndYear
            schedule.endMonth = mEndMonth
            schedule.enDay = mEnDay
            schedule.endHour = mEndHour
            schedule.endMinute = mEndMinute
            schedule.remindList = remindList
            schedule.repeatSetting = repeatState
            schedule.categoryId = categoryId
            schedule.categoryString = categoryString
            schedule.remarksString = remarkString

            ScheduleUtils.insertSchedule(schedule)
            // The string event "addSchedule" is posted on the default EventBus after the insert
            // and before the activity closes.
            EventBus.getDefault().post("addSchedule")
            requireActivity().finish()
        }
    }

    /**
     * Public entry point for saving. It only starts the permission request; the save itself
     * happens on the result path.
     */
    fun addSchedule() {
        checkAndRequestPermission()
    }


    /**
     * Fills the screen once the view and schedule exist. For a new schedule (id 0) it picks the
     * next id, takes the begin time from calendar and starts with one default reminder entry.
     * Otherwise it keeps the stored id, fills the text box and hands all ten date parts to
     * dealData.
     */
    @SuppressLint("SetTextI18n")
    override fun initData() {
        if (schedule.id == 0) {
            // Only the number of stored schedules is used here. An empty store restarts ids at 1;
            // otherwise the id is the one last saved in Config plus one, so a Config.scheduleId of
            // 7 gives 8.
            val calendarCount = ScheduleUtils.getScheduleList().size
            selectId =
                if (calendarCount == 0) {
                    1
                } else {
                    Config.scheduleId + 1
                }

            mBeginYear = calendar.get(Calendar.YEAR)
            mBeginMonth = calendar.get(Calendar.MONTH) + 1
            mBeginDay = calendar.get(Calendar.DAY_OF_MONTH)
            mBeginHour = calendar.get(Calendar.HOUR_OF_DAY)
            mBeginMinute = calendar.get(Calendar.MINUTE)

            val date = requireView().findViewById<TextView>(R.id.add_schedule_begin_time_date)
            date.text = "$mBeginYear-$mBeginMonth-$mBeginDay  $mBeginHour:${decimalFormat.format(mBeginMinute)}"

            // The default entry makes the list size 1, so initScheduleRemind takes the
            // single-reminder branch. The begin fields above are read from calendar before
            // initScheduleRemind can overwrite it.
            remindList!!.add(RemindSettingBean(2, 0))
            initScheduleRemind()
        } else {
            selectId = schedule.id
            val editText = requireView().findViewById<EditText>(R.id.add_schedule_edit)
            editText.setText(schedule.content)
            dealData(
                schedule.beginYear, schedule.beginMonth,
                schedule.beginDay, schedule.beginHour,
                schedule.beginMinute, schedule.endYear,
                schedule.endMonth, schedule.enDay,
                schedule.endHour, schedule.endMinute
            )
        }
    }

    /**
     * Must be called before initData or any save, since both read the lateinit schedule.
     */
    fun initScheduleData(schedule: Schedule) {
        this.schedule = schedule
    }

    /**
     * Registers this fragment with EventBus, which onDestroy undoes. It then removes spaces from
     * the content box, controls how touches on that box are shared with its parent, wires a
     * handler to each setting row and creates the reminder list adapter.
     */
    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    override fun initView() {
        EventBus.getDefault().register(this)

        val editText = requireView().findViewById<EditText>(R.id.add_schedule_edit)
        editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Every space typed or pasted is removed by splitting on spaces, joining the
                // pieces and writing the text back, so "a b" becomes "ab". That setText fires this
                // watcher again, but the new text has no space, so it stops after one round. The
                // cursor is placed at start, where the change began.
                if (s.toString().contains(" ")) {
                    val arrData = s?.toString()?.split(" ")
                    val sb = StringBuffer()
                    for (i in 0 until arrData!!.size) {
                        sb.append(arrData[i])
                    }
                    val editText = requireView().findViewById<EditText>(R.id.add_schedule_edit)
                    editText?.setText(sb.toString())
                    editText?.setSelection(start)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        editText?.setOnTouchListener { v, event ->
            // 按下时阻止父布局拦截触摸事件，抬起时恢复
            v.parent.requestDisallowInterceptTouchEvent(true)
            // ACTION_MASK removes the pointer index bits, so multi-touch events still match.
            // Moving clears focusability so that a drag does not focus the box, and lifting
            // restores it. Returning false lets the EditText handle the event as usual.
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_UP -> {
                    val editText = requireView().findViewById<EditText>(R.id.add_schedule_edit)
                    editText?.isFocusable = true
                    editText?.isFocusableInTouchMode = true
                    v.parent.requestDisallowInterceptTouchEvent(false)
                }
                MotionEvent.ACTION_MOVE -> {
                    val editText = requireView().findViewById<EditText>(R.id.add_schedule_edit)
                    editText?.isFocusable = false
                }
            }

            false
        }

        val beginDate = requireView().findViewById<TextView>(R.id.add_schedule_begin_time_date)
        // Each setting row is wired through RxUtils.doubleClick to a handler object built with
        // this fragment.
        RxUtils.doubleClick(beginDate, BeginTimeItemClick(this))

        val endDate = requireView().findViewById<TextView>(R.id.add_schedule_end_time_date)
        RxUtils.doubleClick(endDate, EndTimeItemClick(this))

        val remind = requireView().findViewById<TextView>(R.id.add_schedule_remind)
        RxUtils.doubleClick(remind, RemindItemClick(this))

        val repeat = requireView().findViewById<TextView>(R.id.add_schedule_repeat)
        RxUtils.doubleClick(repeat, RepeatItemClick(this))

        val type = requireView().findViewById<TextView>(R.id.add_schedule_type)
        RxUtils.doubleClick(type, CategoryItemClick(this))

        val remarks = requireView().findViewById<TextView>(R.id.add_schedule_remarks)
        RxUtils.doubleClick(remarks, RemarksItemClick(this))

        val rcv = requireView().findViewById<RecyclerView>(R.id.rcv_add_schedule)
        // Vertical and not reversed. The adapter starts empty and gets data only when
        // initScheduleRemind finds two or more reminders.
        rcv.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        addScheduleListAdapter = CXAddScheduleListAdapter()

        rcv.adapter = addScheduleListAdapter
    }

    /**
     * Request codes that onActivityResult matches to tell which setting screen returned.
     */
    companion object {
        const val REQUEST_CODE_REMINDER_SETTING: Int = 10001
        const val REQUEST_CODE_REPEAT_SETTING: Int = 10002
        const val REQUEST_CODE_CATEGORY_SETTING: Int = 10003
        const val REQUEST_CODE_REMARKS_SETTING: Int = 10004
    }

    /**
     * Only RESULT_OK results are used, so a cancelled setting screen leaves everything unchanged.
     * Each code reads its own extras and redraws only its own label. data must be non-null, and
     * the category and remarks strings must be present, because the cast and !! throw otherwise. A
     * new repeat code goes through initRepeatState, so selectDays is recomputed as well.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_REMINDER_SETTING) {
                remindList = data?.getSerializableExtra("remindSettingList") as ArrayList<RemindSettingBean>

                initScheduleRemind()

            } else if (requestCode == REQUEST_CODE_REPEAT_SETTING) {
                repeatState = data?.getIntExtra("repeatSettingState", 0)!!
                initRepeatState(repeatState)
            } else if (requestCode == REQUEST_CODE_CATEGORY_SETTING) {
                categoryId = data?.getIntExtra("categoryId", 0)!!
                categoryString = data.getStringExtra("categoryString")!!
                val typeString = requireView().findViewById<TextView>(R.id.add_schedule_type)
                typeString.setText(categoryString)
            } else if (requestCode == REQUEST_CODE_REMARKS_SETTING) {
                remarkString = data?.getStringExtra("remarkString")!!
                val remarkStr = requireView().findViewById<TextView>(R.id.add_schedule_remarks)
                remarkStr.setText(remarkString)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread whenever a CategorySettingBean is posted. It refreshes the label
     * only when the posted id equals categoryId, reading the name from ScheduleUtils by id.
     * categoryString itself is not updated here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(category: CategorySettingBean) {
        if (category.id == categoryId) {
            val type = requireView().findViewById<TextView>(R.id.add_schedule_type)
            type?.text = ScheduleUtils.getCategoryWithId(category.id)?.data
        }
    }

}
