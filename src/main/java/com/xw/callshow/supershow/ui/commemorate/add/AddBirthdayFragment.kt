/*
 * Lets the user create or edit one birthday entry and save it with its reminder lead days. The
 * host passes a Birthday in through initBirthdayData before initData runs; initData then fills the
 * form either with today's solar date or with the stored values. Date changes from initData and
 * from CXBirthdaySettingDialog go through dealData, which stores the date in the m-fields and
 * redraws the date, sign and countdown labels. Saving starts at addBirthday, goes through a
 * storage permission request and reaches toAddBirthday, which copies the form into the same
 * Birthday object, stores it, may arm a reminder and finishes the activity.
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
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.dialog.CXBirthdaySettingDialog
import com.xw.callshow.supershow.dialog.CXCancelReminderDialog
import com.xw.callshow.supershow.ui.base.BaseCXFragment
import com.xw.callshow.supershow.ui.commemorate.birthday.bean.Birthday
import com.xw.callshow.supershow.util.BirthdayUtils
import com.xw.callshow.supershow.util.CXCalendarUtil
import com.xw.callshow.supershow.util.CXLunarUtil
import com.xw.callshow.supershow.util.Config
import com.xw.callshow.supershow.util.DateUtils
import com.xw.callshow.supershow.util.RxUtils
import com.xw.callshow.supershow.util.ToastUtils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import thirdparty.android.core.app.ext.PermissionRequester
import com.tbruyelle.rxpermissions2.RxPermissions

/**
 *  纪念日，添加生日
 */
class AddBirthdayFragment : BaseCXFragment() {

    // 是否是农历
    private var mIsLunar: Boolean = false
    // 是否隐藏年份
    private var mIsGoneYear: Boolean = false
    // 农历/公历日期
    private var mYear: Int = 0
    private var mMonth: Int = 0
    private var mDay: Int = 0
    /**
     * Must be set through initBirthdayData before initData reads it, or the lateinit access
     * throws; toAddBirthday writes the saved values back into this same object.
     */
    private lateinit var birthday: Birthday

    // 生日日期选择弹窗
    private var birthdaySettingDialog : CXBirthdaySettingDialog? =null
    /**
     * The id written into the birthday on save: the existing id when editing, otherwise a fresh
     * value picked in initData.
     */
    private var selectId = 0

    // 当前日期
    private var cDate: IntArray? = CXCalendarUtil.getCurrentDate();

    override fun setLayoutResId(): Int {
        return R.layout.fragment_add_birthday
    }

    /**
     * Stores a reference, not a copy, so later edits on save are visible to whoever passed the
     * object in.
     */
    fun initBirthdayData(birthday: Birthday) {
        this.birthday = birthday
    }

    override fun initData() {
        // An id of 0 marks a birthday that has not been saved yet.
        if (birthday.id == 0) {
            // With an empty stored list, numbering restarts at 1 whatever Config.birthdayId holds;
            // otherwise it continues from it, so a stored birthdayId of 4 gives selectId 5.
            if (BirthdayUtils.getBirthdayList().size==0){
                selectId = 1
            } else {
                selectId = Config.birthdayId + 1
            }
            // A new entry starts as a solar date with the year shown, using cDate's first three
            // values as year, month and day; a null cDate throws here.
            dealData(false,false, cDate!![0], cDate!![1], cDate!![2])
        } else {

            selectId = birthday.id

            requireView().findViewById<EditText>(R.id.add_birthday_input_name).setText(birthday.nickName)

            // Only the restored values are loaded here; dealData then draws them and assigns the
            // same fields again.
            mIsLunar = birthday.isLunar
            mIsGoneYear = birthday.isGoneYear
            mYear = birthday.mYear
            mMonth = birthday.mMonth
            mDay = birthday.mDay
            dealData(mIsLunar,mIsGoneYear,mYear,mMonth,mDay)

            // Each stored lead day ticks its box: 0, 1, 3 and 7 map to the four check boxes in
            // order. Any other value is ignored, and no box is unticked here.
            for (element in birthday.days) {
                if (element == 0) {
                    requireView().findViewById<CheckBox>(R.id.add_birthday_check1).isChecked = true
                }
                if (element == 1) {
                    requireView().findViewById<CheckBox>(R.id.add_birthday_check2).isChecked = true
                }
                if (element == 3) {
                    requireView().findViewById<CheckBox>(R.id.add_birthday_check3).isChecked = true
                }
                if (element == 7) {
                    requireView().findViewById<CheckBox>(R.id.add_birthday_check4).isChecked = true
                }
            }
        }
    }


    /**
     * Shared with checkBirthdayState, which resets it to the current time before reading its
     * seconds field.
     */
    val calendar: Calendar = Calendar.getInstance()
    /**
     * Holds only a time of day, so parsed values share one base date and compare purely as times.
     */
    val sdf: SimpleDateFormat = SimpleDateFormat("HH:mm:ss")

    /**
     * Set in initView and again at save time in checkBirthdayState, which parses it against the
     * two bounds below.
     */
    var now: String = ""
    val strStartTime: String = "23:55:00"
    val strEndTime:String = "23:59:59"
    /**
     * Records the time the form opened, wires the date picker to its trigger view and strips
     * spaces from the name field.
     */
    override fun initView() {
        now = sdf.format(Date())
        calendar.firstDayOfWeek = Calendar.MONDAY

        RxUtils.doubleClick(requireView().findViewById<TextView>(R.id.add_birthday_choose_date),object : RxUtils.OnEvent{
            override fun onEventClick() {
                initBirthdaySettingDialog()
            }
        })

        requireView().findViewById<EditText>(R.id.add_birthday_input_name)?.addTextChangedListener(object : TextWatcher{

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Setting the cleaned text fires this watcher again; the new text has no spaces, so
            // the second pass changes nothing and the loop stops.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //删除空格
                if (s.toString().contains(" ")) {
                    val lists = s?.toString()?.split(" ")
                    val buffer =StringBuffer()
                    for (i in 0 until lists!!.size) {
                        buffer.append(lists[i])
                    }
                    requireView().findViewById<EditText>(R.id.add_birthday_input_name)?.setText(buffer.toString())
                    // Text before start had its spaces removed on earlier passes, so start still
                    // lies within the shorter text; typing a space after "ab" gives "ab" with the
                    // cursor at 2.
                    requireView().findViewById<EditText>(R.id.add_birthday_input_name)?.setSelection(start)

                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
    }

    @SuppressLint("SetTextI18n")
    private fun dealData(isLunar: Boolean, isGoneYear: Boolean, year: Int, month: Int, day: Int) {
        mIsLunar = isLunar
        mIsGoneYear = isGoneYear
        mYear = year
        mMonth = month
        mDay = day
        if (isGoneYear) {
            if (isLunar) {
                // The picked year, month and day go in as a solar date, and the first two returned
                // strings are joined to form the lunar text.
                val result: Array<String> = CXLunarUtil.solarToLunar(year, month, day)
                val str = result[0] + result[1]

                requireView().findViewById<TextView>(R.id.add_birthday_choose_date).text = str
                requireView().findViewById<TextView>(R.id.add_birthday_gregorian_calendar).text = "公历：${mMonth}月${mDay}日"

                requireView().findViewById<TextView>(R.id.add_birthday_gregorian_calendar).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.add_birthday_constellation).text = "星座：" + DateUtils.star(mMonth, mDay)
                requireView().findViewById<TextView>(R.id.add_birthday_chinese_zodiac).visibility = View.GONE


                val days = DateUtils.getBirthDay("$mYear-$mMonth-$mDay")
                // Days until the birthday are split into 30-day blocks, so 75 days reads as 2
                // months and 15 days; 0 days shows the birthday-today text.
                val months = days / 30
                val leftDays = days % 30
                if (months == 0 && leftDays == 0) {
                    requireView().findViewById<TextView>(R.id.add_birthday_remaining).text = "今天生日"
                } else {
                    requireView().findViewById<TextView>(R.id.add_birthday_remaining).text = "距离${months}个月 ${leftDays}天后"
                }

            } else {
                val str = "${mMonth}月${mDay}日"
                requireView().findViewById<TextView>(R.id.add_birthday_choose_date).text = str
                requireView().findViewById<TextView>(R.id.add_birthday_gregorian_calendar).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.add_birthday_constellation).text = "星座：" + DateUtils.star(mMonth, mDay)
                requireView().findViewById<TextView>(R.id.add_birthday_chinese_zodiac).visibility = View.GONE

                val days = DateUtils.getBirthDay("$mYear-$mMonth-$mDay")
                val months = days / 30
                val leftDays = days % 30
                if (months == 0 && leftDays == 0) {
                    requireView().findViewById<TextView>(R.id.add_birthday_remaining).text = "今天生日"
                } else {
                    requireView().findViewById<TextView>(R.id.add_birthday_remaining).text = "距离${months}个月 ${leftDays}天后"
                }

            }
        } else {
            if (isLunar) {
                val result: Array<String> = CXLunarUtil.solarToLunar(year, month, day)
                val str = "$mYear" + "年" + result[0] + result[1]

                requireView().findViewById<TextView>(R.id.add_birthday_choose_date).text = str
                requireView().findViewById<TextView>(R.id.add_birthday_gregorian_calendar).text = "公历：${mYear}年${mMonth}月${mDay}日"

                requireView().findViewById<TextView>(R.id.add_birthday_gregorian_calendar).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.add_birthday_constellation).text = "星座：" + DateUtils.star(mMonth, mDay)
                requireView().findViewById<TextView>(R.id.add_birthday_chinese_zodiac).text = "生肖：" + DateUtils.chineseZodiac(mYear)
                requireView().findViewById<TextView>(R.id.add_birthday_chinese_zodiac).visibility = View.VISIBLE

                val days = DateUtils.getBirthDay("$mYear-$mMonth-$mDay")
                val months = days / 30
                val leftDays = days % 30
                if (months == 0 && leftDays == 0) {
                    requireView().findViewById<TextView>(R.id.add_birthday_remaining).text = "今天生日"
                } else {
                    requireView().findViewById<TextView>(R.id.add_birthday_remaining).text = "距离${months}个月 ${leftDays}天后"
                }
            } else {
                val str = "$mYear" + "年" + "${mMonth}月${mDay}日"
                requireView().findViewById<TextView>(R.id.add_birthday_choose_date).text = str
                requireView().findViewById<TextView>(R.id.add_birthday_gregorian_calendar).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.add_birthday_constellation).text = "星座：" + DateUtils.star(mMonth, mDay)
                requireView().findViewById<TextView>(R.id.add_birthday_chinese_zodiac).visibility = View.GONE

                val days = DateUtils.getBirthDay("$mYear-$mMonth-$mDay")
                val months = days / 30
                val leftDays = days % 30
                if (months == 0 && leftDays == 0) {
                    requireView().findViewById<TextView>(R.id.add_birthday_remaining).text = "今天生日"
                } else {
                    requireView().findViewById<TextView>(R.id.add_birthday_remaining).text = "距离${months}个月 ${leftDays}天后"
                }

            }
        }

    }

    private fun initBirthdaySettingDialog() {

        // A new dialog is built on each click, seeded with the values dealData last stored;
        // activity!! throws if the fragment is detached.
        birthdaySettingDialog = CXBirthdaySettingDialog(activity!!,mIsLunar,mIsGoneYear,mYear,mMonth,mDay)

        birthdaySettingDialog?.let {
            it.setOnSelectButtonListener(object : CXBirthdaySettingDialog.OnSelectButtonListener{
                // The picked values reach the m-fields only through dealData, so saving uses
                // whatever was last drawn.
                override fun toDate(isLunar: Boolean,isGoneYear: Boolean,year: Int, month: Int, day: Int) {
                    PermissionRequester.runWithPermission(requireActivity()) {
                        dealData(isLunar,isGoneYear,year,month,day)
                    }

                }
            })
        }

        birthdaySettingDialog?.show()

    }

    /**
     * 添加新生日
     */
    fun addBirthday(){
        // Public entry point for saving; the save runs only after the permission step below.
        checkAndRequestPermission()
    }

    /**
     * 请求权限
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        // requestEachCombined emits a single result for both permissions, granted only when both
        // are granted.
        RxPermissions(this).requestEachCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe{ permission ->

            PermissionRequester.runWithPermission(requireActivity()) {
            if (permission.granted) {
                toAddBirthday()
            } else {
                // When permission is refused the user can still save through cancel; open only
                // leaves for settings and saves nothing, so the save has to be triggered again.
                val cancelReminderDialog = CXCancelReminderDialog(
                    requireActivity(), "为确保生日正常提醒，需要您授权相应的储存权限！"
                )
                cancelReminderDialog.setOpenListen(object : CXCancelReminderDialog.Linsten{
                    override fun cancel() {
                        toAddBirthday()
                    }

                    override fun open() {
                        // Opens this app's system details page, where the storage permission can
                        // be granted by hand.
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        intent.setData(Uri.fromParts("package", requireActivity().getPackageName(), null))
                        startActivity(intent)
                    }
                })
                cancelReminderDialog.show()
            }
            }
        }
    }

    //添加生日
    fun toAddBirthday() {
        // A name of only spaces trims to empty, shows the prompt and stops before anything is
        // saved.
        val name: String = requireView().findViewById<EditText>(R.id.add_birthday_input_name).text.toString().trim()
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort("请输入姓名")
            return
        }
        // The list is rebuilt from the boxes, so checked lead days end up in ascending order 0, 1,
        // 3, 7, which checkBirthdayState relies on when it walks from the end.
        birthday.days.clear()
        if (requireView().findViewById<CheckBox>(R.id.add_birthday_check1).isChecked){
            birthday.days.add(0)
        } else {
            // 移除0
            birthday.days.remove(0)
        }
        if (requireView().findViewById<CheckBox>(R.id.add_birthday_check2).isChecked){
            birthday.days.add(1)
        } else {
            // 移除1
            birthday.days.remove(1)
        }

        if (requireView().findViewById<CheckBox>(R.id.add_birthday_check3).isChecked){
            birthday.days.add(3)
        } else {
            birthday.days.remove(3)
        }
        if (requireView().findViewById<CheckBox>(R.id.add_birthday_check4).isChecked){
            birthday.days.add(7)
        } else {
            birthday.days.remove(7)
        }

        // Storing selectId for a new birthday means the next new birthday gets the id after it.
        if (birthday.id == 0) Config.birthdayId = selectId
        // When editing, selectId already equals the stored id, so the entry keeps its id and
        // Config.birthdayId is left alone.
        birthday.id = selectId
        birthday.nickName = name
        birthday.mYear = mYear
        birthday.mMonth = mMonth
        birthday.mDay = mDay
        birthday.isLunar = mIsLunar
        birthday.isGoneYear = mIsGoneYear

        BirthdayUtils.insertBirthday(birthday)
        // 立即更新生日启动提醒
        checkBirthdayState(birthday)

        // The host activity closes after every save, whether or not a reminder was armed.
        requireActivity().finish()
    }

    /**
     * 根据生日状态设置生日提醒
     */
    private fun checkBirthdayState(birthday: Birthday){

        // Runs only if `now`, taken here at save time, falls between 23:55:00 and 23:59:59;
        // otherwise no reminder is armed here.
        now = sdf.format(Date())
        // Refreshed so the seconds field read below belongs to this save, not to the time the form
        // opened.
        calendar.timeInMillis = System.currentTimeMillis()
        // Outside the 23:55:00–23:59:59 window the method returns before touching any reminder.
        if(!DateUtils.isEffectiveDate(sdf.parse(now), sdf.parse(strStartTime), sdf.parse(strEndTime))){
            return
        }
        val days = DateUtils.getBirthDay("$mYear-$mMonth-$mDay")
        // Reminders are considered only when the birthday is fewer than 9 days away, which covers
        // the largest lead day, 7.
        if (days < 9){
                // Walking from the end tries the largest lead day first, and the break keeps only
                // the first lead still ahead. With days 3 and getCurrentDayMinutes() returning
                // 1436, leads 7 and 3 give negative minutes, and lead 1 gives 2*1440-1436 = 1444
                // minutes.
                for (index in (birthday.days.size-1) downTo 0 ) {
                    val element = birthday.days[index]
                    val minutes = (days - element) * 24 * 60 - Config.getCurrentDayMinutes()
                    // Turns the minutes into seconds, then takes off the seconds field of
                    // `calendar`, set to the time of saving above.
                    val second = minutes*60-calendar.get(Calendar.SECOND)
                    Log.e("updateBirthday----0","$days - ${second}")
                        // Zero or negative minutes mean that lead time has passed, so the next
                        // smaller lead day is tried.
                        if (minutes > 0){
                            // Arms one clock for this birthday, passing the lead day and the delay
                            // in seconds, 1444*60 minus the current second in the example above.
                            Config.setupBirthdayClock(birthday, element,second)
                            break;
                        }
                    }
            }

    }

}
