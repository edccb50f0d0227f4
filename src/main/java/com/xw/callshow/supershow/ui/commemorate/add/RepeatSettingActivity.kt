/*
 * Lets the user pick how a commemoration repeats and returns the choice as an int code: 0 for
 * none, 1 for daily, 2 for weekly on the begin date's weekday. actionStart stores the starting
 * code and the begin date in companion fields before launching. The radio group updates
 * repeatState and the summary label. Both back paths compare repeatState with defaultRepeatState:
 * they close at once when nothing changed, and otherwise ask through CXAddSignOutDialog before
 * throwing the change away. Saving needs a confirmation popup and returns the code under
 * "repeatSettingState".
 */
package com.xw.callshow.supershow.ui.commemorate.add

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.ui.base.BaseCXActivity
import com.xw.callshow.supershow.util.DateUtils
import com.xw.callshow.supershow.util.RxUtils
import com.xw.callshow.supershow.util.StatusBarUtil
import com.xw.callshow.supershow.dialog.CXAddSignOutDialog
import common.ui.popup.confirm.save.SaveConfirmPop
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange

class RepeatSettingActivity : BaseCXActivity(){

    /**
     * A new dialog is built each time a discard prompt is needed, and this field keeps the latest
     * one.
     */
    var reminderSettingDialog: CXAddSignOutDialog? = null

    override fun setLayoutId(): Int {
        // layout resource id
        return  R.layout.activity_repeat_setting
    }

    @SuppressLint("UseCompatLoadingForDrawables", "SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarUtil.darkMode(this, true)

        findViewById<TextView>(R.id.tv_title).text = "重复设置"
        findViewById<TextView>(R.id.tv_right_title).text = " 保存 "

        // color resource id
        findViewById<TextView>(R.id.tv_right_title).setTextColor(
            resources.getColor(
                R.color.ca_cal_input_equal_text_cx,
                null))
        // An unchanged selection closes quietly. A changed one shows the discard prompt, and in
        // that case the screen stays open until sure() is called.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            if (defaultRepeatState == repeatState) {
                finish()
            } else {
                initReminderSettingDialog()
            }
        }

        // The choice is returned only after the popup is confirmed; the caller reads the extra
        // "repeatSettingState".
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_right_title), object : RxUtils.OnEvent {
            override fun onEventClick() {
                SaveConfirmPop.show(this@RepeatSettingActivity){
                    val intent = Intent()
                    intent.putExtra("repeatSettingState", repeatState)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }

            }
        })

        // This listener is attached before the initial when-block below, so setting isChecked
        // there also fires it. It then writes back the same repeatState and label.
        findViewById<RadioGroup>(R.id.schedule_repeat_radio_all).onCheckedChange { _, radioButtonId ->
            when (radioButtonId) {
                R.id.schedule_repeat_radio_one -> {
                    repeatState = 0
                    findViewById<TextView>(R.id.repeat_setting_checked).text = "不重复"
                }
                R.id.schedule_repeat_radio_two -> {
                    repeatState = 1
                    findViewById<TextView>(R.id.repeat_setting_checked).text = "每天"
                }
                R.id.schedule_repeat_radio_three -> {
                    repeatState = 2
                    // The weekly label is "每" followed by the text DateUtils.getWeek returns for
                    // the stored begin date.
                    findViewById<TextView>(R.id.repeat_setting_checked).text = "每" + DateUtils.getWeek(beginYear, beginMonth, beginDay)
                }
            }
        }

        // Restores the starting choice. A code outside 0 to 2 leaves no button checked and the
        // label unset.
        when (repeatState) {
            0 -> {
                findViewById<RadioButton>(R.id.schedule_repeat_radio_one).isSelected = true
                findViewById<RadioButton>(R.id.schedule_repeat_radio_one).isChecked = true
                findViewById<TextView>(R.id.repeat_setting_checked).text = "不重复"
            }
            1 -> {
                findViewById<RadioButton>(R.id.schedule_repeat_radio_two).isSelected = true
                findViewById<RadioButton>(R.id.schedule_repeat_radio_two).isChecked = true
                findViewById<TextView>(R.id.repeat_setting_checked).text = "每天"
            }
            2 -> {
                findViewById<RadioButton>(R.id.schedule_repeat_radio_three).isSelected = true
                findViewById<RadioButton>(R.id.schedule_repeat_radio_three).isChecked = true
                findViewById<TextView>(R.id.repeat_setting_checked).text = "每" + DateUtils.getWeek(beginYear, beginMonth, beginDay)
            }
        }
    }

    private fun initReminderSettingDialog() {
        reminderSettingDialog = CXAddSignOutDialog(this)
        reminderSettingDialog?.setOnSelectButtonListener(object : CXAddSignOutDialog.OnSelectButtonListener {
            // Confirming the prompt closes the screen without calling setResult, so the caller
            // gets RESULT_CANCELED and keeps its previous setting.
            override fun sure() {
                finish()
            }
        })
        reminderSettingDialog?.show()
    }

    override fun initData() {

    }

    /**
     * The hardware back button uses the same changed or unchanged check as the back icon.
     */
    override fun onBackPressed() {
        if (defaultRepeatState == repeatState){
            finish()
        }else{
            initReminderSettingDialog()
        }
    }

    /**
     * These are static fields shared by every instance, so they only hold valid values after
     * actionStart has run.
     */
    companion object {
        var defaultRepeatState = 0
        var repeatState = 0
        var beginYear = 0
        var beginMonth = 0
        var beginDay = 0
        fun actionStart(
            activity: Activity,
            requestCode:Int,
            defaultRepeatState: Int,
            year: Int,
            month: Int,
            day: Int
        ) {
            this.defaultRepeatState = defaultRepeatState
            // Starting repeatState equal to the default makes the back comparison treat a fresh
            // screen as unchanged. For example, with a default of 1, choosing "每天" again still
            // closes without a prompt.
            this.repeatState = defaultRepeatState
            this.beginYear = year
            this.beginMonth = month
            this.beginDay = day
            activity.startActivityForResult(
                Intent(activity,RepeatSettingActivity::class.java),
                requestCode
            )
        }
    }
}
