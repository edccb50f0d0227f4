/*
 * Hosts one screen for adding or editing a schedule, a birthday or a commemoration day, with a
 * radio group that swaps three fragments in one container. Callers go through a companion starter,
 * which stores a type and one record in static fields before launching. initView clears any
 * restored fragments, builds fresh ones, wires the save and back controls, and opens the tab
 * chosen by type. Each tab method restyles the buttons, switches the fragment, and hands it the
 * stored record or a new one from Config. Save calls the current fragment's add method, picked by
 * mCurrentIndex.
 */
package com.xw.callshow.supershow.ui.commemorate.add

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.dialog.CXAddSignOutDialog
import com.xw.callshow.supershow.ui.base.BaseCXActivity
import com.xw.callshow.supershow.ui.commemorate.birthday.bean.Birthday
import com.xw.callshow.supershow.ui.commemorate.commemoration.bean.CommemorationDay
import com.xw.callshow.supershow.ui.commemorate.schedule.bean.Schedule
import com.xw.callshow.supershow.util.Config
import com.xw.callshow.supershow.util.FragmentUtils
import com.xw.callshow.supershow.util.RxUtils
import com.xw.callshow.supershow.util.StatusBarUtil

import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import support.common.base.base.ext.runForActivity

class AddActivity : BaseCXActivity() {

    /**
     * Slot order fixes the tab index used everywhere: 0 schedule, 1 birthday, 2 commemoration day.
     * mCurrentIndex, type and the save switch all depend on it.
     */
    private val mFragments = arrayOfNulls<Fragment?>(3)
    /**
     * A new dialog is built on every back request, and this field holds only the most recent one.
     */
    private var signOutDialog: CXAddSignOutDialog? = null
    private var mFragmentManager: FragmentManager? = null
    /**
     * Set only from the return value of FragmentUtils.switchContent; the tab methods and the save
     * handler cast it to the fragment class for mCurrentIndex, so the two must change together.
     */
    private var mCurrentFragment: Fragment? = null
    /**
     * Underline marker placed below the checked radio button; setCompoundDrawables draws with the
     * drawable's own bounds, which is why initView sets them.
     */
    private var drawable: Drawable? = null
    /**
     * Last index passed to doOnTabSelected, so it is always 0, 1 or 2.
     */
    private var mCurrentIndex = 0

    companion object {
        /**
         * Arguments travel through these static fields rather than Intent extras. They outlive one
         * screen until onDestroy clears them once it finishes, and each starter sets only its own
         * record, leaving the other two as they were.
         */
        var type: Int = 0
        /**
         * Each of these three stays null until a starter sets it or its tab first opens and fills
         * it from Config.
         */
        private var schedule: Schedule? = null
        private var birthday: Birthday? = null
        private var commemorationDay: CommemorationDay? = null

        /**
         * type and the record are independent, so actionStartSchedule(activity, 1, s) opens the
         * birthday tab, and s only appears once the user switches to the schedule tab.
         */
        fun actionStartSchedule(activity: Activity, type: Int, schedule: Schedule) {
            AddActivity.type = type
            AddActivity.schedule = schedule
            activity.startActivity(Intent(activity, AddActivity::class.java))
        }

        fun actionStartBirthday(activity: Activity, type: Int, birthday: Birthday) {
            AddActivity.type = type
            AddActivity.birthday = birthday
            activity.startActivity(Intent(activity, AddActivity::class.java))
        }

        fun actionStartCommemorationDay(activity: Activity, type: Int, commemorationDay: CommemorationDay) {
            AddActivity.type = type
            AddActivity.commemorationDay = commemorationDay
            activity.startActivity(Intent(activity, AddActivity::class.java))
        }
    }


    override fun setLayoutId(): Int {
        return R.layout.activity_add
    }


    @SuppressLint("UseCompatLoadingForDrawables")
    override fun initView(savedInstanceState: Bundle?) {
        mFragmentManager = supportFragmentManager
        releaseFragment()
        addFragment()

        StatusBarUtil.setPaddingSmart(this, this.findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarUtil.darkMode(this, true)

        val tvCommonTitle = this.findViewById<TextView>(R.id.tv_title)
        tvCommonTitle.text = "添加日程"
        val tvRightTitle = this.findViewById<TextView>(R.id.tv_right_title)
        tvRightTitle.text = (" 保存 ")
        tvRightTitle.setTextColor(resources.getColor(R.color.button_text, null))
        drawable = resources.getDrawable(R.drawable.iv_select, null)
        // Uses the drawable's minimum size as its bounds; without bounds it would not show under
        // the buttons.
        drawable?.setBounds(0, 0, drawable!!.minimumWidth, drawable!!.minimumHeight)
        // The back icon and the system back key both open the same confirmation, so leaving
        // without saving always asks first.
        this.findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                initReminderSettingDialog()
            }
        })
        RxUtils.doubleClick(tvRightTitle, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Relies on the mFragments slot order; each index casts to the fragment placed in
                // that slot by addFragment.
                when (mCurrentIndex) {
                    0 -> (mCurrentFragment as AddScheduleFragment).addSchedule()
                    1 -> (mCurrentFragment as AddBirthdayFragment).addBirthday()
                    2 -> (mCurrentFragment as AddCommemorationDayFragment).addCommemorationDay()
                }
            }
        })

        val mRadioGroup = this.findViewById<RadioGroup>(R.id.add_radio_group)
        // Setting isChecked from code inside a tab method can also fire this listener, which calls
        // the same tab method again; on that second pass the button is already checked, so the
        // calls do not repeat endlessly.
        mRadioGroup.onCheckedChange { _, id ->
            runForActivity(this@AddActivity) {}
            when (id) {
                R.id.add_birthday -> {
                    addBirthday()
                }
                R.id.add_commemoration_day -> {
                    addCommemorationDay()
                }
                R.id.add_schedule -> {
                    addSchedule()
                }
            }

        }

        // Any type other than 1 or 2 opens the schedule tab, including the default 0 left behind
        // by onDestroy.
        when (type) {
            0 -> {
                addSchedule()
            }
            1 -> {
                addBirthday()
            }
            2 -> {
                addCommemorationDay()
            }
            else -> {
                addSchedule()
            }
        }

    }


    override fun initData() {

    }

    /**
     * Builds new instances every time, so state held by earlier fragment objects is not carried
     * over.
     */
    private fun addFragment() {
        mFragments[0] = AddScheduleFragment()
        mFragments[1] = AddBirthdayFragment()
        mFragments[2] = AddCommemorationDayFragment()
    }

    /**
     * The current fragment is replaced before mCurrentIndex is updated; callers cast
     * mCurrentFragment right after this call, so it must run first.
     */
    private fun doOnTabSelected(index: Int) {
        mCurrentFragment = FragmentUtils.switchContent(
            mFragmentManager,
            mCurrentFragment,
            mFragments[index],
            R.id.fragment_container,
            index,
            false
        )
        mCurrentIndex = index
    }

    /**
     * Applies the schedule tab's title, bold text and underline, and clears the other two buttons.
     * Then it shows fragment 0 and passes it the record. Other tab methods follow the same
     * pattern.
     */
    private fun addSchedule() {
        val tvCommonTitle = this.findViewById<TextView>(R.id.tv_title)
        tvCommonTitle.text = "添加日程"
        val rbAddSchedule = this.findViewById<RadioButton>(R.id.add_schedule)
        // isSelected and isChecked are both set; the group listener reacts only to isChecked.
        rbAddSchedule.isSelected = true
        rbAddSchedule.isChecked = true
        this.findViewById<RadioButton>(R.id.add_schedule).setTypeface(null, Typeface.BOLD)
        this.findViewById<RadioButton>(R.id.add_birthday).setTypeface(null, Typeface.NORMAL)
        this.findViewById<RadioButton>(R.id.add_commemoration_day).setTypeface(null, Typeface.NORMAL)

        //设置radioButton的底部图标
        this.findViewById<RadioButton>(R.id.add_schedule).setCompoundDrawables(null, null, null, drawable)
        this.findViewById<RadioButton>(R.id.add_birthday).setCompoundDrawables(null, null, null, null)
        this.findViewById<RadioButton>(R.id.add_commemoration_day).setCompoundDrawables(null, null, null, null)

        doOnTabSelected(0)
        // A new schedule is stored back in the companion field, so returning to this tab later
        // hands the fragment the same object again until the finishing onDestroy clears it.
        if (schedule == null) {
            schedule = Config.createNewSchedule()
        }
        (mCurrentFragment as AddScheduleFragment).initScheduleData(schedule!!)
    }

    /**
     * Same steps as addSchedule for slot 1. A missing birthday is created once and then reused on
     * later visits to the tab.
     */
    private fun addBirthday() {
        val tvCommonTitle = this.findViewById<TextView>(R.id.tv_title)
        tvCommonTitle.text = "创建生日"
        val rbAddBirthday = this.findViewById<RadioButton>(R.id.add_birthday)
        rbAddBirthday.isSelected = true
        rbAddBirthday.isChecked = true
        this.findViewById<RadioButton>(R.id.add_schedule).setTypeface(null, Typeface.NORMAL)
        this.findViewById<RadioButton>(R.id.add_birthday).setTypeface(null, Typeface.BOLD)
        this.findViewById<RadioButton>(R.id.add_commemoration_day).setTypeface(null, Typeface.NORMAL)

        //设置radioButton的底部图标
        this.findViewById<RadioButton>(R.id.add_schedule).setCompoundDrawables(null, null, null, null)
        this.findViewById<RadioButton>(R.id.add_birthday).setCompoundDrawables(null, null, null, drawable)
        this.findViewById<RadioButton>(R.id.add_commemoration_day).setCompoundDrawables(null, null, null, null)

        doOnTabSelected(1)
        if (birthday == null) {
            birthday = Config.createNewBirthday()
        }
        (mCurrentFragment as AddBirthdayFragment).initBirthdayData(birthday!!)
    }

    /**
     * Same steps as addSchedule for slot 2, using Config.createNewCommemorationDay when no record
     * was passed in.
     */
    private fun addCommemorationDay() {
        val tvCommonTitle = this.findViewById<TextView>(R.id.tv_title)
        tvCommonTitle.text = "创建纪念日"
        val rbAddCommemorationDay = this.findViewById<RadioButton>(R.id.add_commemoration_day)
        rbAddCommemorationDay.isSelected = true
        rbAddCommemorationDay.isChecked = true
        this.findViewById<RadioButton>(R.id.add_schedule).setTypeface(null, Typeface.NORMAL)
        this.findViewById<RadioButton>(R.id.add_birthday).setTypeface(null, Typeface.NORMAL)
        this.findViewById<RadioButton>(R.id.add_commemoration_day).setTypeface(null, Typeface.BOLD)

        //设置radioButton的底部图标
        this.findViewById<RadioButton>(R.id.add_schedule).setCompoundDrawables(null, null, null, null)
        this.findViewById<RadioButton>(R.id.add_birthday).setCompoundDrawables(null, null, null, null)
        this.findViewById<RadioButton>(R.id.add_commemoration_day).setCompoundDrawables(null, null, null, drawable)

        doOnTabSelected(2)
        if (commemorationDay == null) {
            commemorationDay = Config.createNewCommemorationDay()
        }
        (mCurrentFragment as AddCommemorationDayFragment).initCommemorationDayData(commemorationDay!!)
    }

    /**
     * Only the sure callback closes the screen; any other choice in the dialog leaves the activity
     * open.
     */
    private fun initReminderSettingDialog() {
        signOutDialog = CXAddSignOutDialog(this)
        signOutDialog?.setOnSelectButtonListener(object : CXAddSignOutDialog.OnSelectButtonListener{
            override fun sure() {
                finish()
            }
        })
        signOutDialog?.show()
    }

    /**
     * Removes and detaches every fragment the manager currently holds, including ones restored
     * from saved state.
     */
    private fun releaseFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        val fragmentList = supportFragmentManager.fragments
        for (fragment in fragmentList) {
            if (fragment != null) {
                transaction.remove(fragment)
                transaction.detach(fragment)
            }
        }
        // Now, before the restored fragments build their views without a record.
        transaction.commitNow()
    }

    /**
     * Forwards the result to every attached fragment, hidden tabs included, so each fragment must
     * check requestCode itself.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (supportFragmentManager.fragments.size > 0) {
            for (fragment in supportFragmentManager.fragments) {
                fragment.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * The default back handling is not called; finish happens only through the dialog's sure
     * callback.
     */
    override fun onBackPressed() {
        initReminderSettingDialog()
    }

    /**
     * A finishing screen resets type to 0 and nulls all three records, so the next plain start
     * shows the schedule tab with fresh data.
     */
    override fun onDestroy() {
        super.onDestroy()
        // A screen recreated after a configuration change reads the shared arguments again.
        if (!isFinishing) return
        type = 0
        schedule = null
        birthday = null
        commemorationDay = null
    }

}
