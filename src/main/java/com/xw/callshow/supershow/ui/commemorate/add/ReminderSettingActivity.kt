/*
 * Lets the user pick one or more reminder offsets for an entry from nine check boxes and returns
 * them as a list of RemindSettingBean. The caller's list comes in through the companion's
 * actionStart and is kept in a static field. initData checks the boxes that match it, and the
 * change listeners set up in initView keep the boxes consistent: option 1 excludes all others,
 * while options 2 to 9 can be combined. On save, remindSettingList rebuilds the same list from the
 * boxes and hands it back through setResult. Leaving by back press or the back icon goes through a
 * confirm dialog and never rebuilds the list.
 */
package com.xw.callshow.supershow.ui.commemorate.add

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.dialog.CXAddSignOutDialog
import com.xw.callshow.supershow.dialog.CXCustomDateDialog
import com.xw.callshow.supershow.ui.base.BaseCXActivity
import com.xw.callshow.supershow.ui.commemorate.schedule.bean.RemindSettingBean
import com.xw.callshow.supershow.util.RxUtils
import com.xw.callshow.supershow.util.StatusBarUtil
import java.io.Serializable
import lib.utils.action.action.ext.ActivityUtils

class ReminderSettingActivity : BaseCXActivity() {
    private var customDateDialog: CXCustomDateDialog? = null
    private var reminderSettingDialogCX: CXAddSignOutDialog? = null
    /**
     * Value and kind for option 9, starting at 1 and 1. initData loads them from a saved type-9
     * bean, the custom dialog receives them as its initial values, and that dialog's sure()
     * overwrites them.
     */
    private var customTime = 1
    private var customType = 1

    companion object {
        /**
         * Holds the caller's list object itself, so clear() and add() in remindSettingList change
         * that same list even before any result is read. It stays set after this activity
         * finishes.
         */
        var remindList: MutableList<RemindSettingBean>? = null
        /**
         * Must be used instead of a plain intent, because initData reads remindList rather than
         * intent extras. When the list passed in is null, saving adds nothing and no result is
         * set.
         */
        fun actionStart(activity: Activity, requestCode: Int, list: MutableList<RemindSettingBean>?) {
            remindList = list
            activity.startActivityForResult(Intent(activity, ReminderSettingActivity::class.java), requestCode)
        }
    }

    /**
     * Builds a new confirm dialog on every call. Its sure() callback finishes the activity without
     * calling setResult, so the caller gets the platform default, RESULT_CANCELED.
     */
    private fun initReminderSettingDialog() {
        reminderSettingDialogCX = CXAddSignOutDialog(this).apply {
            setOnSelectButtonListener(object : CXAddSignOutDialog.OnSelectButtonListener {
                override fun sure() {
                    finish()
                }
            })
        }
        reminderSettingDialogCX?.show()
    }


    override fun setLayoutId(): Int = R.layout.activity_reminder_setting

    /**
     * Turns the incoming beans into checked boxes. For example, beans of type 3 and 9 check boxes
     * 3 and 9 and copy the type-9 bean's data and customType. Types outside 1 to 9 are skipped.
     */
    override fun initData() {
        // If the box listeners are already attached when this runs, checking box 1 here unchecks
        // any box that an earlier bean in the loop has checked.
        if (remindList != null && remindList!!.size > 0) {
            for (i in 0 until remindList!!.size) {
                when {
                    remindList!![i].type == 1 -> findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = true
                    remindList!![i].type == 2 -> findViewById<CheckBox>(R.id.reminder_setting_state2).isChecked = true
                    remindList!![i].type == 3 -> findViewById<CheckBox>(R.id.reminder_setting_state3).isChecked = true
                    remindList!![i].type == 4 -> findViewById<CheckBox>(R.id.reminder_setting_state4).isChecked = true
                    remindList!![i].type == 5 -> findViewById<CheckBox>(R.id.reminder_setting_state5).isChecked = true
                    remindList!![i].type == 6 -> findViewById<CheckBox>(R.id.reminder_setting_state6).isChecked = true
                    remindList!![i].type == 7 -> findViewById<CheckBox>(R.id.reminder_setting_state7).isChecked = true
                    remindList!![i].type == 8 -> findViewById<CheckBox>(R.id.reminder_setting_state8).isChecked = true
                    // Only a type-9 bean carries custom values. If several type-9 beans are
                    // present, the last one wins.
                    remindList!![i].type == 9 -> {
                        findViewById<CheckBox>(R.id.reminder_setting_state9).isChecked = true
                        customTime = remindList!![i].data
                        customType = remindList!![i].customType
                    }
                }
            }
        } else {
            // A null or empty list falls back to option 1, so the screen never starts with every
            // box unchecked.
            findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = true
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables", "SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarUtil.darkMode(this, true)
        findViewById<TextView>(R.id.tv_title).text = "提醒设置"
        findViewById<TextView>(R.id.tv_right_title).text = " 保存 "
        findViewById<TextView>(R.id.tv_right_title).setTextColor(resources.getColor(R.color.ca_cal_input_equal_text_cx, null))
        findViewById<TextView>(R.id.reminder_setting_tip).text = "提示：只有当您开启了${resources.getString(R.string.app_name)}的系统通知，并且将${resources.getString(R.string.app_name)}加入了360手机助手、手机管家等管理软件的通知白名单，您才能收到日程提醒"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { initReminderSettingDialog() }
        // Save handler. The list is rebuilt from the boxes first, and a result is attached only
        // when at least one bean was added.
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_right_title), object : RxUtils.OnEvent {
            override fun onEventClick() {
                ActivityUtils.runAction(this@ReminderSettingActivity) {
                    remindSettingList()
                    // This can be false when the user unchecked box 1 while no other box was
                    // checked. Box 1's listener does not react to being unchecked, so the rebuilt
                    // list is empty and the screen closes without RESULT_OK.
                    if (remindList != null && remindList!!.size > 0) {
                        val intent = Intent()
                        // The caller reads the list under the key "remindSettingList". The cast
                        // relies on the list object passed to actionStart being Serializable.
                        intent.putExtra("remindSettingList", remindList as Serializable)
                        setResult(RESULT_OK, intent)
                    }
                    finish()
                }
            }
        })

        // This listener has no isPressed check, so it also fires when box 1 is checked from code,
        // for example by settingReminder1 or initData. In every such case it unchecks boxes 2 to
        // 9.
        findViewById<CheckBox>(R.id.reminder_setting_state1).setOnCheckedChangeListener { compoundButton, isCheck ->
            if (isCheck) {
                findViewById<CheckBox>(R.id.reminder_setting_state2).isChecked = false
                findViewById<CheckBox>(R.id.reminder_setting_state3).isChecked = false
                findViewById<CheckBox>(R.id.reminder_setting_state4).isChecked = false
                findViewById<CheckBox>(R.id.reminder_setting_state5).isChecked = false
                findViewById<CheckBox>(R.id.reminder_setting_state6).isChecked = false
                findViewById<CheckBox>(R.id.reminder_setting_state7).isChecked = false
                findViewById<CheckBox>(R.id.reminder_setting_state8).isChecked = false
                findViewById<CheckBox>(R.id.reminder_setting_state9).isChecked = false
            }
        }
        findViewById<CheckBox>(R.id.reminder_setting_state2).setOnCheckedChangeListener { compoundButton, isCheck ->
            if (!findViewById<CheckBox>(R.id.reminder_setting_state2).isPressed) return@setOnCheckedChangeListener
            if (isCheck) {
                // Checking any of boxes 2 to 9 clears box 1. That change fires box 1's listener,
                // which does nothing because isCheck is false.
                findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
            } else {
                // When the user unchecks the last box other than box 1, settingReminder1 checks
                // box 1 again.
                settingReminder1()
            }
        }
        findViewById<CheckBox>(R.id.reminder_setting_state3).setOnCheckedChangeListener { compoundButton, isCheck ->
            if (!findViewById<CheckBox>(R.id.reminder_setting_state3).isPressed) return@setOnCheckedChangeListener
            if (isCheck) {
                findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
            } else {
                settingReminder1()
            }
        }
        findViewById<CheckBox>(R.id.reminder_setting_state4).setOnCheckedChangeListener { compoundButton, isCheck ->
            if (!findViewById<CheckBox>(R.id.reminder_setting_state4).isPressed) return@setOnCheckedChangeListener
            if (isCheck) {
                findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
            } else {
                settingReminder1()
            }
        }
        findViewById<CheckBox>(R.id.reminder_setting_state5).setOnCheckedChangeListener { compoundButton, isCheck ->
            if (!findViewById<CheckBox>(R.id.reminder_setting_state5).isPressed) return@setOnCheckedChangeListener
            if (isCheck) {
                findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
            } else {
                settingReminder1()
            }
        }
        findViewById<CheckBox>(R.id.reminder_setting_state6).setOnCheckedChangeListener { compoundButton, isCheck ->
            if (!findViewById<CheckBox>(R.id.reminder_setting_state6).isPressed) return@setOnCheckedChangeListener
            if (isCheck) {
                findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
            } else {
                settingReminder1()
            }
        }
        findViewById<CheckBox>(R.id.reminder_setting_state7).setOnCheckedChangeListener { compoundButton, isCheck ->
            if (!findViewById<CheckBox>(R.id.reminder_setting_state7).isPressed) return@setOnCheckedChangeListener
            if (isCheck) {
                findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
            } else {
                settingReminder1()
            }
        }
        findViewById<CheckBox>(R.id.reminder_setting_state8).setOnCheckedChangeListener { compoundButton, isCheck ->
            if (!findViewById<CheckBox>(R.id.reminder_setting_state8).isPressed) return@setOnCheckedChangeListener
            if (isCheck) {
                findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
            } else {
                settingReminder1()
            }
        }

        findViewById<CheckBox>(R.id.reminder_setting_state9).setOnCheckedChangeListener { compoundButton, isCheck ->
            if (!findViewById<CheckBox>(R.id.reminder_setting_state9).isPressed) return@setOnCheckedChangeListener
            if (isCheck) {
                findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
            } else {
                settingReminder1()
            }
        }

        // Option 9 always opens the custom dialog, even when a tap has just unchecked it. The box
        // is forced on while the dialog is shown, and cancel clears it again, falling back to
        // option 1 when no other box is left checked.
        findViewById<CheckBox>(R.id.reminder_setting_state9).setOnClickListener {
            findViewById<CheckBox>(R.id.reminder_setting_state9).isChecked = true
            customDateDialog = CXCustomDateDialog(this@ReminderSettingActivity, customType, customTime).apply {
                setOnSelectButtonListener(object : CXCustomDateDialog.OnSelectButtonListener {
                    override fun cancel() {
                        this@ReminderSettingActivity.findViewById<CheckBox>(R.id.reminder_setting_state9).isChecked = false
                        settingReminder1()
                    }

                    override fun sure(type: Int, time: Int) {
                        this@ReminderSettingActivity.findViewById<CheckBox>(R.id.reminder_setting_state9).isChecked = true
                        customTime = time
                        customType = type
                    }
                })
            }
            customDateDialog?.show()
        }
    }

    /**
     * Rebuilds the list in place, in box order, with one bean per checked box. For example, with
     * boxes 3 and 7 checked the list becomes (3, 5) followed by (7, 1440). When remindList is
     * null, every call here is skipped through the safe calls.
     */
    internal fun remindSettingList() {
        // The list is cleared before the boxes are read, so beans from the incoming list are never
        // carried over or duplicated.
        remindList?.clear()
        if (findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked) {
            // Option 1 stores -1 as its value. This is the only option with a negative value.
            remindList?.add(RemindSettingBean(1, -1))
        }
        if (findViewById<CheckBox>(R.id.reminder_setting_state2).isChecked) {
            remindList?.add(RemindSettingBean(2, 0))
        }
        if (findViewById<CheckBox>(R.id.reminder_setting_state3).isChecked) {
            remindList?.add(RemindSettingBean(3, 5))
        }
        if (findViewById<CheckBox>(R.id.reminder_setting_state4).isChecked) {
            remindList?.add(RemindSettingBean(4, 10))
        }
        if (findViewById<CheckBox>(R.id.reminder_setting_state5).isChecked) {
            remindList?.add(RemindSettingBean(5, 30))
        }
        if (findViewById<CheckBox>(R.id.reminder_setting_state6).isChecked) {
            remindList?.add(RemindSettingBean(6, 60))
        }
        if (findViewById<CheckBox>(R.id.reminder_setting_state7).isChecked) {
            // The products work out to 1440 here and 4320 for option 8, which is three times
            // option 7.
            remindList?.add(RemindSettingBean(7, 24 * 60))
        }
        if (findViewById<CheckBox>(R.id.reminder_setting_state8).isChecked) {
            remindList?.add(RemindSettingBean(8, 24 * 60 * 3))
        }
        // Only option 9 passes a third argument. It uses the values last saved by initData or by
        // the dialog's sure(), which stay at 1 and 1 if neither has set them.
        if (findViewById<CheckBox>(R.id.reminder_setting_state9).isChecked) {
            remindList?.add(RemindSettingBean(9, customTime, customType))
        }
    }


    /**
     * The back key is routed to the same confirm dialog as the back icon, so both ways out behave
     * the same and neither saves anything.
     */
    override fun onBackPressed() {
        initReminderSettingDialog()
    }

    // Re-checks the first option when no other option is left checked.
    private fun settingReminder1() {
        // Boxes 2 to 9 are read from their current state, so this must run after the change that
        // triggered it has been applied. Checking box 1 here fires its listener, which unchecks
        // the rest. That has no effect because all of them are already off.
        if (!(findViewById<CheckBox>(R.id.reminder_setting_state2).isChecked
                        || findViewById<CheckBox>(R.id.reminder_setting_state3).isChecked
                        || findViewById<CheckBox>(R.id.reminder_setting_state4).isChecked
                        || findViewById<CheckBox>(R.id.reminder_setting_state5).isChecked
                        || findViewById<CheckBox>(R.id.reminder_setting_state6).isChecked
                        || findViewById<CheckBox>(R.id.reminder_setting_state7).isChecked
                        || findViewById<CheckBox>(R.id.reminder_setting_state8).isChecked
                        || findViewById<CheckBox>(R.id.reminder_setting_state9).isChecked)) {
            findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = true
        }
    }

}
