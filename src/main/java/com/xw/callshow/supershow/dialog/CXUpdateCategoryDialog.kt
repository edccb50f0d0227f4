/*
 * Edits a category's name. The input is prefilled from categorySettingBean.data, spaces are
 * removed as the user types, and a counter shows the length out of 10. Confirm trims the text and
 * shows a toast if it is empty. Otherwise it writes the name back into the same bean and passes
 * that bean to the listener. The dialog is not cancelable, so only the two buttons close it.
 */
package com.xw.callshow.supershow.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.ui.commemorate.schedule.bean.CategorySettingBean
import com.xw.callshow.supershow.util.ToastUtils

/**
 * context is force-unwrapped, so null throws.
 */
class CXUpdateCategoryDialog(context: Context?,private var categorySettingBean: CategorySettingBean) : Dialog(context!!, R.style.CustomDialog) {


    /**
     * If this is null, confirming with valid text still closes the dialog but leaves the bean
     * unchanged.
     */
    var listener: OnSelectButtonListener? = null
    private var nickName: EditText? = null
    private var nickNameQuantity: TextView? = null

    private fun initView(){
        nickName = findViewById<EditText>(R.id.custom_category_input_nickname)
        nickNameQuantity = findViewById<TextView>(R.id.custom_category_input_nickname_quantity)
        findViewById<View>(R.id.custom_category_cancel).setOnClickListener(mClickListener())
        findViewById<View>(R.id.custom_category_sure).setOnClickListener(mClickListener())

        nickName?.run {
            addTextChangedListener(object :TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }
                // Strip spaces from the entered name
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // setText below re-enters this watcher. The second pass finds no space and
                    // stops, so it recurses only once. For example, typing a space at index 2 of
                    // "ab" gives "ab ", which joins back to "ab" with the cursor at start = 2.
                    if (s.toString().contains(" ")) {
                        // Splitting on " " and concatenating the pieces removes every space; tabs
                        // and other whitespace are kept.
                        val t = s?.toString()?.split(" ")
                        val tempString = StringBuffer()
                        var i = 0
                        val len = t?.size!!
                        while (i < len) {
                            tempString.append(t[i])
                            i++
                        }
                        nickName?.setText(tempString.toString())
                        nickName?.setSelection(start)
                    }
                }
                override fun afterTextChanged(s: Editable?) {
                    nickNameQuantity?.let {
                        // Counts characters after each change, so "abc" shows "3/10"; this code
                        // only displays the 10 and does not enforce it.
                        it.text = s.toString().length.toString()+"/10"
                    }
                }
            })
        }

        // Set after the watcher is attached, so the prefilled name also has its spaces stripped
        // and updates the counter.
        nickName?.setText(categorySettingBean.data)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_update_category_name)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val window = window
        val lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        initView()
    }

    /**
     * 设置监听事件
     */
    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    interface OnSelectButtonListener {
        fun sure(categorySettingBean: CategorySettingBean)
    }

    inner class mClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.custom_category_cancel -> dismiss()

                R.id.custom_category_sure -> {
                    // trim also drops leading or trailing tabs and newlines, which the space
                    // stripping leaves in place.
                    val edittext = findViewById<EditText>(R.id.custom_category_input_nickname)
                    val nickName = edittext.text.toString().trim()
                    if (!TextUtils.isEmpty(nickName)) {
                        if (listener != null) {
                            // The caller's bean is changed in place before the callback, so the
                            // caller sees the new name in the object it passed in.
                            categorySettingBean.data = nickName
                            listener?.sure(categorySettingBean)
                        }
                        dismiss()
                    }else{
                        ToastUtils.showShort("请输入类别")
                    }

                }
            }
        }
    }
}
