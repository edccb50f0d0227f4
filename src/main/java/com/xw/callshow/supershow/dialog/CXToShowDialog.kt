/*
 * Confirmation dialog: confirm calls the optional listener and then closes, and cancel only
 * closes. Back and outside touches also close it, and neither of those calls the listener.
 */
package com.xw.callshow.supershow.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.xw.callshow.supershow.R

class CXToShowDialog(val activity: Activity) : Dialog(activity, R.style.CustomDialog),View.OnClickListener {


    private var mLinstener: Linstener? = null

    private fun initView(){
        findViewById<TextView>(R.id.custom_call_dialog_sure).setOnClickListener(this)
        findViewById<TextView>(R.id.custom_call_dialog_cancel).setOnClickListener(this)
    }

    /**
     * Both buttons share this handler, so the view id decides the action; clicks from any other id
     * do nothing.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.custom_call_dialog_sure ->{
                if (mLinstener != null){
                    mLinstener?.onClick()
                }
                dismiss()
            }
            R.id.custom_call_dialog_cancel ->{
                dismiss()
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_to_show)
        // Unlike the other dialogs, dismissing this way is allowed, so callers get no callback for
        // it.
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        initView()
    }

    /**
     * 设置监听事件
     */
    fun setSureListener(mLinstener: Linstener?) {
        this.mLinstener = mLinstener
    }

    interface Linstener {
        fun onClick()
    }
}
