/*
 * Reports the result of turning on call display. status 0 shows the success image and text, and
 * any other value shows the permission-missing image and failure message. The single confirm
 * button calls the optional listener and then closes; back and outside touches are disabled.
 */
package com.xw.callshow.supershow.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.xw.callshow.supershow.R

/**
 * status defaults to 0, so omitting it shows the success state.
 */
class CXSetTingShowDialog(val activity: Activity,val status:Int = 0) : Dialog(activity, R.style.CustomDialog),View.OnClickListener {


    private var mLinstener: Linstener? = null

    private fun initView(){
         if (status == 0) {
            val image: ImageView = findViewById(R.id.setting_show_image)
            image.setImageResource(R.mipmap.show_on_s)
            val textView = findViewById<TextView>(R.id.tv_status)
            textView.text = "尊享奇妙来电"
        }else{
             val image: ImageView = findViewById(R.id.setting_show_image)
             image.setImageResource(R.mipmap.permission_n)
             val textView = findViewById<TextView>(R.id.tv_status)
             textView.text = "未开通相应权限，设置失败"
        }
        findViewById<TextView>(R.id.setting_show_sure).setOnClickListener(this)
    }

    /**
     * Only the confirm view registers this handler, so any click here means confirm; the dialog
     * closes whether or not a listener is set.
     */
    override fun onClick(v: View?) {
        if (mLinstener != null){
            mLinstener?.onClick()
        }
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_settting_show)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // Runs last because initView looks up views in the layout set just above.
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
