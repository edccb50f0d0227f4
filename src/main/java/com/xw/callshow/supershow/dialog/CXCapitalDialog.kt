/*
 * Shows the amount in capitalStr as Chinese uppercase currency text and lets the user copy it.
 * onCreate sets the layout and makes the dialog cancelable. initView then splits the amount at its
 * first dot and keeps at most two fraction digits. It writes one result into tv_result: the fixed
 * text 零元整 for zero amounts, otherwise MoneyUtil.toChinese of the trimmed amount, with 整 appended
 * when there is no fraction.
 */
package com.xw.callshow.supershow.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.util.CopyUtils
import com.xw.callshow.supershow.util.MoneyUtil

/**
 * 转换人名币大写
 */
class CXCapitalDialog(
    val activity: Activity,
    private var capitalStr: String
) : Dialog(activity, R.style.CustomDialog) {

    private fun initView() {
        val tvCancel = findViewById<TextView>(R.id.tv_cancel)
        val tvCopy = findViewById<TextView>(R.id.tv_copy)
        tvCancel.setOnClickListener { dismiss() }
        tvCopy.setOnClickListener {
            // Reads the result text at click time, so it copies whatever initView wrote further
            // down.
            CopyUtils.toCopy(findViewById<TextView>(R.id.tv_result).text.toString())
            dismiss()
        }

        var xiaoshu = ""
        var zhengshu = ""
        var zhuanhuan = ""
        // Only a dot after at least one digit splits the amount; ".5" has index 0, so the whole
        // string is treated as the integer part.
        if (capitalStr.indexOf(".") > 0) {
            zhengshu = capitalStr.substring(0, capitalStr.indexOf("."))
            xiaoshu = capitalStr.substring(capitalStr.indexOf(".") + 1)
            // For "12." the fraction becomes "0" and capitalStr loses the dot, so the result is
            // toChinese("12.0") without 整.
            if (xiaoshu.isEmpty()) {
                capitalStr = zhengshu
                xiaoshu = "0"
            } else {
                xiaoshu = capitalStr.substring(capitalStr.indexOf(".") + 1)
            }
            zhuanhuan = if (TextUtils.isEmpty(xiaoshu)) {
                zhengshu + "." + xiaoshu
            } else {
                // Fraction digits past the second are dropped, not rounded: "3.456" becomes
                // "3.45".
                if (xiaoshu.length > 2) {
                    val temp = xiaoshu.substring(0, 2)
                    zhengshu + "." + temp
                } else {
                    zhengshu + "." + xiaoshu
                }
            }
        } else {
            zhengshu = capitalStr
            zhuanhuan = zhengshu
        }

        if (capitalStr != "0") {

            // A zero integer part gives 零元整 when the first two fraction digits are zero, e.g.
            // "0.0" or "0.004"; "0.05" falls through to toChinese("0.05").
            if (zhengshu == "0") {
                if (xiaoshu.isEmpty()) {
                    findViewById<TextView>(R.id.tv_result).text = "零元整"
                    return
                } else if (xiaoshu.length == 1 && xiaoshu.substring(0, 1) == "0") {
                    findViewById<TextView>(R.id.tv_result).text = "零元整"
                    return
                } else if (xiaoshu.length >= 2 && xiaoshu.substring(0, 2) == "00") {
                    findViewById<TextView>(R.id.tv_result).text = "零元整"
                    return
                }
            }


            // The fraction is empty only when there is no dot at all, so "12" gives
            // toChinese("12") + 整.
            if (TextUtils.isEmpty(xiaoshu)) {
                if (zhengshu == "0") {
                    findViewById<TextView>(R.id.tv_result).text = "零元整"
                    return
                } else {
                    findViewById<TextView>(R.id.tv_result).text =
                        MoneyUtil.toChinese(zhuanhuan) + "整"
                    return
                }
            } else {
                findViewById<TextView>(R.id.tv_result).text = MoneyUtil.toChinese(zhuanhuan)
                return
            }
        } else {
            findViewById<TextView>(R.id.tv_result).text = "零元整"
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cx_dialog_capital_a)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        initView()
    }

}
