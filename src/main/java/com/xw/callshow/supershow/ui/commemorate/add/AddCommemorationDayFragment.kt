/*
 * Lets the user create or edit a commemoration day, which has a name, a date shown in lunar or
 * solar form, and reminder offsets of 0, 1, 3 or 7 days. The host must pass the entry in through
 * initCommemorationDayData before initData runs; initData then picks the id and fills the form. A
 * date picked in the dialog goes through dealData, which keeps the solar date in mYear, mMonth and
 * mDay and refreshes the countdown labels. Saving starts at addCommemorationDay and passes a
 * storage permission request. toAddCommemorationDay then copies the form into the entry, stores
 * it, may schedule one reminder clock and finishes the activity.
 */
package com.xw.callshow.supershow.ui.commemorate.add

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.toolkit.base.common.util.PermissionRequester
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.dialog.CXCancelReminderDialog
import com.xw.callshow.supershow.dialog.CXCommemorationDayDialog
import com.xw.callshow.supershow.ui.base.BaseCXFragment
import com.xw.callshow.supershow.ui.commemorate.commemoration.bean.CommemorationDay
import com.xw.callshow.supershow.util.CXCalendarUtil
import com.xw.callshow.supershow.util.CXLunarUtil
import com.xw.callshow.supershow.util.CommemorationDayUtils
import com.xw.callshow.supershow.util.Config
import com.xw.callshow.supershow.util.DateUtils
import com.xw.callshow.supershow.util.RxUtils
import com.xw.callshow.supershow.util.ToastUtils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class AddCommemorationDayFragment : BaseCXFragment() {
    /**
     * Set only by initCommemorationDayData; initData and toAddCommemorationDay read it, so that
     * call must come first or the lateinit access throws.
     */
    private lateinit var commemorationDay: CommemorationDay
    private var commemorationDayDialog: CXCommemorationDayDialog? = null
    /**
     * The last picked date. The three numbers are always the solar year, 1-based month and day,
     * and mIsLunar only picks which form is shown and saved.
     */
    private var mIsLunar = false
    private var mYear = 0
    private var mMonth = 0
    private var mDay = 0
    /**
     * The id written into the entry on save: the existing id when editing, otherwise the next one
     * chosen in initData.
     */
    private var selectId = 0
    /**
     * Used as today's year, 1-based month and day in indexes 0 to 2.
     */
    private var cDate = CXCalendarUtil.getCurrentDate()
    private val calendar = Calendar.getInstance()
    /**
     * Formats and parses time of day only, so every parsed value shares one base day and
     * comparisons look at clock time alone.
     */
    private val sdf = SimpleDateFormat("HH:mm:ss")
    private var now = ""
    /**
     * Bounds of the late-evening window in which saving also schedules the reminder clock.
     */
    private val strStartTime = "23:55:00"
    private val strEndTime = "23:59:59"

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        val rxPermissions = RxPermissions(this)
        rxPermissions.requestEachCombined(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe { permission: Permission ->
                    PermissionRequester.show(requireActivity()) {
                        // requestEachCombined emits one result for both permissions, so this block
                        // runs once.
                        if (permission.granted) {
                            toAddCommemorationDay()
                        } else {
                            // Without permission the user chooses: cancel still saves the entry,
                            // while open leaves it unsaved and shows the system settings page.
                            CXCancelReminderDialog(requireActivity(), "为确保生日正常提醒，需要您授权相应的储存权限！").apply {
                                setOpenListen(object : CXCancelReminderDialog.Linsten {
                                    override fun cancel() {
                                        toAddCommemorationDay()
                                    }

                                    override fun open() {
                                        val intent = Intent(
                                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                        )
                                        // The package scheme with this app's package name makes
                                        // the settings screen open on this app's own details.
                                        val uri = Uri.fromParts(
                                                "package",
                                                this@AddCommemorationDayFragment.requireActivity().packageName,
                                                null
                                        )
                                        intent.data = uri
                                        startActivity(intent)
                                    }

                                })
                                show()
                            }
                        }

                    }
                }
    }

    // Schedules the reminder clock only when the current time falls into the late-evening window
    private fun checkCommemorationDayState(day: CommemorationDay) {
        // now and calendar are taken again here, so the window test uses the time of saving.
        now = sdf.format(Date())
        calendar.timeInMillis = System.currentTimeMillis()
        // All three values fall on the same base day, so this asks only whether the clock reads
        // between 23:55:00 and 23:59:59.
        if (DateUtils.isEffectiveDate(sdf.parse(now), sdf.parse(strStartTime), sdf.parse(strEndTime))) {
            val birthDay = DateUtils.getBirthDay(day.mYear.toString() + "-" + day.mMonth + "-" + day.mDay)
            // Nothing is scheduled when getBirthDay returns 9 or more.
            if (birthDay < 9) {
                // Walks the offsets from the last one, which is the largest as saved, and stops at
                // the first whose reminder still lies ahead, so at most one clock is set. Example:
                // birthDay 8 with offsets [0, 1, 3, 7] tries 7 first, giving 1 day, which is 1440
                // minutes minus Config.getCurrentDayMinutes().
                for (i in day.days.size - 1 downTo 0) {
                    val daysUntil = birthDay - day.days[i].toInt()
                    val minute = daysUntil * 24 * 60
                    val min = minute - Config.getCurrentDayMinutes()
                    if (min > 0) {
                        // The delay is given in seconds: the remaining minutes times 60, less the
                        // seconds already gone in the current minute.
                        Config.setupCommemorationDayClock(day, day.days[i].toInt(), min * 60 - calendar.get(Calendar.SECOND))
                        break
                    }
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun dealData(isLunar: Boolean, year: Int, month: Int, day: Int) {
        this.mIsLunar = isLunar
        this.mYear = year
        mMonth = month
        mDay = day
        // lunar holds the lunar month and day text for the solar mYear/mMonth/mDay, which stay solar
        // in both modes.
        val lunar = CXLunarUtil.solarToLunar(year, month, day)
        // In lunar mode the main label shows the lunar form and the second label shows the solar
        // date; solar mode swaps them.
        if (isLunar) {
            requireView().findViewById<TextView>(R.id.add_commemoration_day_choose_date).text = "${mYear}年${lunar[0]}${lunar[1]}"
            requireView().findViewById<TextView>(R.id.add_commemoration_day_lunar_calendar).text = "公历：${mYear}年${mMonth}月${mDay}日"
        } else {
            requireView().findViewById<TextView>(R.id.add_commemoration_day_choose_date).text = "${mYear}年${mMonth}月${mDay}日"
            requireView().findViewById<TextView>(R.id.add_commemoration_day_lunar_calendar).text = "农历：${mYear}年${lunar[0]}${lunar[1]}"
        }
        // When the chosen date equals today, fixed text replaces the countdown.
        if (cDate!![0] == year && cDate!![1] == month && cDate!![2] == day) {
            requireView().findViewById<TextView>(R.id.add_commemoration_day_remaining).text = "今天纪念日"
        } else {
            // Date takes years since 1900 and a 0-based month, hence the offsets. Example: 400
            // days between the two dates gives anniversary 400 / 365 + 1 = 2 and a remainder of
            // 35, so the text shows 330 days left.
            var dayCount = DateUtils.differentDays(Date(year - 1900, month - 1, day), Date(cDate!![0] - 1900, cDate!![1] - 1, cDate!![2]))
            val anniversary = dayCount / 365 + 1
            dayCount = DateUtils.differentDays(Date(year - 1900, month - 1, day), Date(cDate!![0] - 1900, cDate!![1] - 1, cDate!![2])) % 365
            val s = "距离" + anniversary + "周年还有" + (365 - dayCount) + "天"
            requireView().findViewById<TextView>(R.id.add_commemoration_day_remaining).text = s
        }
        // Same call and argument order as above; a result of 0 gets the fixed same-day text.
        val daysSince = DateUtils.differentDays(Date(year - 1900, month - 1, day), Date(cDate!![0] - 1900, cDate!![1] - 1, cDate!![2]))
        if (daysSince == 0) {
            requireView().findViewById<TextView>(R.id.add_commemoration_day_already).text = "纪念日当天"
        } else {
            requireView().findViewById<TextView>(R.id.add_commemoration_day_already).text = "已经有" + daysSince + "天"
        }
    }

    private fun initCommemorationDayDialog() {
        // A new dialog is built on each open, seeded with the current mode and date so it starts
        // where the labels stand. Its toDate callback sends the pick back through dealData.
        commemorationDayDialog = CXCommemorationDayDialog(activity!!, mIsLunar, mYear, mMonth, mDay)
        commemorationDayDialog?.run {
            setOnSelectButtonListener(object : CXCommemorationDayDialog.OnSelectButtonListener {
                override fun toDate(isLunar: Boolean, year: Int, month: Int, day: Int) {
                    dealData(isLunar, year, month, day)
                }
            })
            show()
        }
    }


    private fun toAddCommemorationDay() {
        // The name is trimmed, so an empty or all-space name stops the save with a toast and
        // nothing is stored.
        val text = requireView().findViewById<EditText>(R.id.add_commemoration_day_input_nickname).text.toString().trim()
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showShort("请输入纪念日名称")
            return
        }
        // Rebuilt from the checkboxes in ascending offset order, which checkCommemorationDayState
        // depends on.
        commemorationDay.days.clear()
        // Each checkbox maps to a fixed offset: check1 to 0, check2 to 1, check3 to 3 and check4
        // to 7. initData uses the same mapping to restore them.
        if (requireView().findViewById<CheckBox>(R.id.add_commemoration_day_check1).isChecked) {
            commemorationDay.days.add(0)
        } else {
            commemorationDay.days.remove(0)
        }
        if (requireView().findViewById<CheckBox>(R.id.add_commemoration_day_check2).isChecked) {
            commemorationDay.days.add(1)
        } else {
            commemorationDay.days.remove(1)
        }
        if (requireView().findViewById<CheckBox>(R.id.add_commemoration_day_check3).isChecked) {
            commemorationDay.days.add(3)
        } else {
            commemorationDay.days.remove(3)
        }
        if (requireView().findViewById<CheckBox>(R.id.add_commemoration_day_check4).isChecked) {
            commemorationDay.days.add(7)
        } else {
            commemorationDay.days.remove(7)
        }
        // The stored id is the last one used by a new entry; initData hands out that value plus one
        // for the next new entry.
        if (commemorationDay.id == 0) Config.commemorationDayId = selectId
        // Example: with a stored counter of 4, a new entry got selectId 5 in initData, and 5 goes
        // both to the counter above and to the entry's id.
        commemorationDay.id = selectId
        commemorationDay.nickName = text
        commemorationDay.mYear = mYear
        commemorationDay.mMonth = mMonth
        commemorationDay.mDay = mDay
        commemorationDay.isLunar = mIsLunar
        // Stored first; the clock check then reads the same object with its date and offsets
        // filled, and finally the host activity closes.
        CommemorationDayUtils.insertCommemorationDay(commemorationDay)
        checkCommemorationDayState(commemorationDay)
        requireActivity().finish()
    }

    /**
     * Entry point for saving; the save itself runs only after the permission step.
     */
    fun addCommemorationDay() {
        checkAndRequestPermission()
    }

    override fun setLayoutResId(): Int {
        // layout resource of this fragment
        return R.layout.fragment_add_commemoration_day
    }

    fun initCommemorationDayData(commemorationDay: CommemorationDay) {
        // Must be called before initData, which reads this lateinit field.
        this.commemorationDay = commemorationDay
    }

    override fun initData() {
        // An id of 0 marks a new entry.
        if (commemorationDay.id == 0) {
            // With no stored entries the ids restart at 1 and the stored counter is ignored;
            // otherwise the new id is one past the counter.
            selectId = if (CommemorationDayUtils.getCommemorationDayList().size == 0) 1 else Config.commemorationDayId + 1
            // A new entry starts on today's date in solar form.
            dealData(false, cDate!![0], cDate!![1], cDate!![2])
        } else {
            selectId = commemorationDay.id
            requireView().findViewById<EditText>(R.id.add_commemoration_day_input_nickname).setText(commemorationDay.nickName)
            dealData(commemorationDay.isLunar, commemorationDay.mYear, commemorationDay.mMonth, commemorationDay.mDay)
            // Offsets other than 0, 1, 3 and 7 have no checkbox and are skipped.
            commemorationDay.days.forEach {
                when (it) {
                    0 -> requireView().findViewById<CheckBox>(R.id.add_commemoration_day_check1).isChecked = true
                    1 -> requireView().findViewById<CheckBox>(R.id.add_commemoration_day_check2).isChecked = true
                    3 -> requireView().findViewById<CheckBox>(R.id.add_commemoration_day_check3).isChecked = true
                    7 -> requireView().findViewById<CheckBox>(R.id.add_commemoration_day_check4).isChecked = true
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        now = sdf.format(Date())
        calendar.firstDayOfWeek = Calendar.MONDAY
        requireView().findViewById<EditText>(R.id.add_commemoration_day_input_nickname).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Strips any spaces typed into the name
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val str = s.toString()
                // The setText below fires this watcher again, but the new text has no spaces, so
                // the second pass does nothing and the loop ends.
                if (str.contains(" ")) {
                    val split = str.split(" ")
                    val sb = StringBuffer()
                    split.indices.forEach {
                        sb.append(split[it])
                    }
                    requireView().findViewById<EditText>(R.id.add_commemoration_day_input_nickname)?.setText(sb.toString())
                    // Puts the cursor back where the change began.
                    requireView().findViewById<EditText>(R.id.add_commemoration_day_input_nickname)?.setSelection(start)
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // Shows the current length out of 30.
                requireView().findViewById<TextView>(R.id.add_commemoration_day_nickname_quantity).text = "${s.toString().length}/30"
            }
        })
        // Tapping the date label opens the picker through RxUtils.doubleClick.
        RxUtils.doubleClick(requireView().findViewById(R.id.add_commemoration_day_choose_date), object : RxUtils.OnEvent {
            override fun onEventClick() {
                initCommemorationDayDialog()
            }
        })
        requireView().findViewById<CheckBox>(R.id.add_commemoration_day_check1).setOnCheckedChangeListener { _, b ->
            PermissionRequester.show(requireActivity()) {
            }
        }
        requireView().findViewById<CheckBox>(R.id.add_commemoration_day_check2).setOnCheckedChangeListener { _, b ->
            PermissionRequester.show(requireActivity()) {
            }
        }
        requireView().findViewById<CheckBox>(R.id.add_commemoration_day_check3).setOnCheckedChangeListener { _, b ->
            PermissionRequester.show(requireActivity()) {
            }
        }
        requireView().findViewById<CheckBox>(R.id.add_commemoration_day_check4).setOnCheckedChangeListener { _, b ->
            PermissionRequester.show(requireActivity()) {
            }
        }
    }
}
