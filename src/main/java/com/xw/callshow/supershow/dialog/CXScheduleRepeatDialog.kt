/*
 * Asks whether to mark all entries complete or to undo that. iSign picks the prompt text (true
 * means undo) and is handed back unchanged to whichever callback fires. Back and outside touches
 * are disabled, so only the two buttons can close the dialog. A checkbox switches whether the
 * submit view is enabled.
 */
package com.xw.callshow.supershow.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import com.xw.callshow.supershow.R

/**
 * context is force-unwrapped, so passing null throws at construction.
 */
class CXScheduleRepeatDialog(context: Context?,val iSign:Boolean) : Dialog(context!!, R.style.CustomDialog) {


    /**
     * Must be set before a tap: with no listener, both buttons do nothing, and because the dialog
     * is not cancelable it stays on screen.
     */
    var listener: OnSelectButtonListener? = null

    private fun initView(){
        findViewById<View>(R.id.schedule_repeat_cancel).setOnClickListener(mClickListener())
        findViewById<View>(R.id.schedule_repeat_sure).setOnClickListener(mClickListener())

        if (iSign){
            val view = findViewById<TextView>(R.id.schedule_repeat_tip)
            view.text = "取消全部标记完成"
        }else{
            val view = findViewById<TextView>(R.id.schedule_repeat_tip)
            view.text = "全部标记完成"
        }
        // The safe call means the checkbox wiring is skipped when the layout has no such view.
        val check = findViewById<CheckBox>(R.id.schedule_repeat_check)
        check?.run {
            setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener{
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    val button = this@CXScheduleRepeatDialog.findViewById<TextView>(R.id.schedule_repeat_submit)
                    button.isEnabled = isChecked
                }
            })
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_repeate_layout)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val window = window
        val lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        // Must run after setContentView, because every findViewById in initView needs the inflated
        // layout.
        initView()
    }

    /**
     * 设置监听事件
     */
    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    interface OnSelectButtonListener {
        fun sure(iSign:Boolean)
        fun cancel(iSign: Boolean)
    }

    /**
     * Each button gets its own instance, and the view id decides which callback runs.
     */
    inner class mClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.schedule_repeat_cancel -> if (listener != null) {
                    listener!!.cancel(iSign)
                    dismiss()
                }
                // The listener runs before dismiss, so the caller acts while the dialog is still
                // showing.
                R.id.schedule_repeat_sure -> if (listener != null) {
                    listener!!.sure(iSign)
                    dismiss()
                }

            }
        }
    }
}
