/*
 * Lets the user edit a remark and hands it back to the calling screen as an activity result. The
 * caller starts it through actionStart, which puts the starting text in the shared companion field
 * remarkString. initView reads that field to prefill the editor and keep a live "n/30" character
 * counter. Saving needs a confirmation popup and then returns the edited text. Back closes the
 * screen without a result.
 */
package com.xw.callshow.supershow.ui.commemorate.add

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.ui.base.BaseCXActivity
import com.xw.callshow.supershow.util.RxUtils
import com.xw.callshow.supershow.util.StatusBarUtil
import common.ui.popup.confirm.save.SaveConfirmPop

class RemarksSettingActivity:BaseCXActivity() {

    override fun setLayoutId(): Int {
        // layout resource id
        return R.layout.activity_remarks_setting
    }

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.remarks_setting_rl_top))
        StatusBarUtil.darkMode(this, true)

        // The prefill comes only from the companion field, so the editor shows whatever the last
        // actionStart call stored.
        findViewById<EditText>(R.id.remarks_setting_edit_remarks).setText(remarkString)
        // Shows the length over 30 (for example "hello" gives "5/30"); the shown code does not
        // enforce the limit.
        findViewById<TextView>(R.id.remarks_setting_remarks_quantity).text = remarkString.length.toString()  + "/30"

        findViewById<TextView>(R.id.remarks_setting_back).setOnClickListener {
            finish()
        }
       // Only when the popup is confirmed is the editor's current text sent back under the key
       // "remarkString" with RESULT_OK; without that step the caller gets no new remark.
       RxUtils.doubleClick(findViewById<TextView>(R.id.remarks_setting_right_title), object : RxUtils.OnEvent {
            override fun onEventClick() {
                SaveConfirmPop.show(this@RemarksSettingActivity){
                    val intent = Intent()
                    intent.putExtra("remarkString", findViewById<EditText>(R.id.remarks_setting_edit_remarks).text.toString())
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        })

        findViewById<EditText>(R.id.remarks_setting_edit_remarks).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // Runs after every edit, so typing a twelfth character shows "12/30".
                findViewById<TextView>(R.id.remarks_setting_remarks_quantity).text = editable?.length.toString()+ "/30"
            }

        })
    }

    override fun initData() {

    }

    /**
     * Nothing is passed to setResult on this path, so the caller receives RESULT_CANCELED and
     * keeps its old remark.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    companion object {
        /**
         * This is process-wide static state shared by every instance and kept between launches.
         */
        var remarkString = ""
        fun actionStart(activity: Activity, requestCode:Int, remarks: String) {
            remarkString = remarks
            activity.startActivityForResult(
                Intent(activity,RemarksSettingActivity::class.java),
                requestCode
            )
        }
    }
}
