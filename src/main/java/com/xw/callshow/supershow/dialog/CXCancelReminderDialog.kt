/*
 * Shows a confirmation dialog with the given text that only its own buttons can close. Open
 * reports open() and Cancel or Close reports cancel() to an optional Linsten, each followed by
 * dismiss(). A listener has to be registered with setOpenListen before a tap for it to be told;
 * without one the buttons only dismiss.
 */
package com.xw.callshow.supershow.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.xw.callshow.supershow.R

class CXCancelReminderDialog(private val activity: Activity, val content: String) : Dialog(activity, R.style.CXCustomAlertStyle), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cx_layout_cancel_relminder_set_dialog)
        this.setCanceledOnTouchOutside(false)
        this.setCancelable(false)
        initView()
    }

    private fun initView() {
        val tipsContentText = findViewById<TextView>(R.id.ys_cancel_set_content)
        findViewById<ImageView>(R.id.ys_cancel_set_colse).setOnClickListener(this)
        findViewById<TextView>(R.id.ys_cancel_set_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.ys_cancel_set_open).setOnClickListener(this)

        // The text is set once at creation; changing content afterwards has no effect because it
        // is a val.
        tipsContentText.text = content
    }
    private var mLinstener: Linsten?=null
    override fun onClick(v: View?) {

        // The callback runs before dismiss(), so the listener sees the dialog still showing.
        // Cancel and close both map to cancel().
        when(v?.id){
            R.id.ys_cancel_set_open ->{
                mLinstener?.open()
                dismiss()
            }
            //取消，关闭，不保存
            R.id.ys_cancel_set_cancel,
            R.id.ys_cancel_set_colse ->{
                mLinstener?.cancel()
                dismiss()
            }

        }
    }


    fun setOpenListen(linstener: Linsten?) {
        this.mLinstener = linstener
    }



    interface Linsten {
        fun open()
        fun cancel()
    }
}
