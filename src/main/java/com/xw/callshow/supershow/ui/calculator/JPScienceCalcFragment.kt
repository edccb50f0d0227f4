/*
 * A scientific calculator screen that sends every key press to one CXSciencePresenter and shows
 * what the presenter reports in the input field and the formula line. The two pager pages get that
 * same presenter and mHandler, so their keys build the same expression and can stop speech in
 * progress. When an equal result arrives, its integer part is converted with MoneyUtil.toChinese
 * and stored in integerChinese. mHandler then plays one character of it every 500 ms, and the
 * result is saved to history under an id kept in MMKV. Most other key presses cancel pending
 * speech, and a two-page guide shows until the SPUtils flag "isGuideFirst" is set.
 */
package com.xw.callshow.supershow.ui.calculator

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.dialog.CXAngleChangeDialog
import com.xw.callshow.supershow.dialog.CXCapitalDialog
import com.xw.callshow.supershow.model.CXHistory
import com.xw.callshow.supershow.ui.base.BaseCXFragment
import com.xw.callshow.supershow.util.CopyUtils
import com.xw.callshow.supershow.util.HistoryPopUtil
import com.xw.callshow.supershow.util.LogUtils
import com.xw.callshow.supershow.util.MmkvUtil
import com.xw.callshow.supershow.util.MoneyUtil
import com.xw.callshow.supershow.util.NumberUtils
import com.xw.callshow.supershow.util.SPUtils
import com.xw.callshow.supershow.util.SizeUtils
import com.xw.callshow.supershow.util.ToastUtils
import com.xw.callshow.supershow.view.CaEditText
import calclib.core.base.common.popup.ChildLayoutPopupWindow
import vendor.common.lib.core.util.EasyPermissionUtils
import vendor.guide.lib.core.GuideCX
import vendor.guide.lib.core.controller.GuideCXController
import vendor.guide.lib.core.listener.GuideListener
import vendor.guide.lib.core.page.NormalGuideCXComponent
import java.util.ArrayList

//科学计算器
class JPScienceCalcFragment : BaseCXFragment(), View.OnClickListener {
    /**
     * Height passed to the history popup; it stays 0 until the global layout listener in initView
     * runs, so a popup opened before that gets 0.
     */
    private var popHeight = 0
    /**
     * Each history tap replaces this with a newly built popup.
     */
    private var mHistoryPopupWindow: ChildLayoutPopupWindow? = null
    var myAdapter: MyAdapter? = null
    var presenterCX = CXSciencePresenter()
    var mList: MutableList<Fragment> = ArrayList()
    /**
     * Starts as the degree label text, but after a toggle it holds presenterCX.radians or
     * presenterCX.degrees, which is what gets sent to the presenter.
     */
    var system: String = "角度制"
    /**
     * Each MESSAGEID message advances num and plays the character at that index, then schedules
     * itself again 500 ms later. A 4-character string plays indexes 0 to 3, and the chain stops
     * when num reaches 4.
     */
    val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == MESSAGEID) {
                // Clears any other queued MESSAGEID first, so only one speaking chain runs at a
                // time.
                removeMessages(MESSAGEID)
                num++
                if (num < integerChinese.length) {
                    CXSoundVibrationTool.playSound(integerChinese[num].toString())
                    sendEmptyMessageDelayed(MESSAGEID, 500)
                }
            }
        }
    }
    /**
     * The text spoken character by character; only onEqualResult assigns it.
     */
    var integerChinese: String = ""
    /**
     * These initializers run in declaration order, so presenterCX and mHandler must stay above
     * firstPage and secondPage, which share both.
     */
    var firstPage: CXFirstKindFragment = CXFirstKindFragment(presenterCX, mHandler)
    var secondPage: CXSecondKindFragment = CXSecondKindFragment(presenterCX, mHandler)
    /**
     * Index of the last character spoken; -1 means nothing yet, so the first message plays index
     * 0.
     */
    var num = -1
    /**
     * Returns at once when "isGuideFirst" is true. That flag is written only by the tap handler on
     * the second page's tv_good, so the guide reappears on later visits until that tap happens.
     */
    private fun showGuide() {
        if (SPUtils.getInstance().getBoolean("isGuideFirst", false)) {
            return
        }
        val builder = GuideCX.with(this)

            .setTag("science")
            .setAlwaysShow(true)
            .setOnVisibilityChangedListener(object : GuideListener {

                override fun onShowed(controller: GuideCXController?) {
                    Log.e("guide ", "引导层显示")
                }

                override fun onRemoved(controller: GuideCXController?) {
                    Log.e("guide ", "引导层隐藏")
                }
            })
            .setOnPageChangedListener { Log.e("guide ", "引导页切换：$it") }

        // Both guide pages use setCancelable(false); the first page loads the two scroll images
        // into its layout through Glide once it is inflated.
        val component = NormalGuideCXComponent.newComponent()
            .setLayout(R.layout.cx_guide_science_page_one, R.id.tv_good)
            .setCancelable(false)
            .setOnLayoutInflatedListener { view, controller ->
                val img1 = view.findViewById<ImageView>(R.id.iv_left_scroll)
                val img2 = view.findViewById<ImageView>(R.id.iv_right_scroll)
                Glide.with(requireActivity()).load(R.mipmap.calc_guide_left_scroll).into(img1)
                Glide.with(requireActivity()).load(R.mipmap.calc_guide_right_scroll).into(img2)
            }
        builder.addComponent(component)

        val component2 = NormalGuideCXComponent.newComponent()
            .setLayout(R.layout.cx_guide_science_page_two)
            .setCancelable(false)
            .setOnLayoutInflatedListener { view, controller ->
                val textView = view.findViewById<TextView>(R.id.tv_good)
                // This tap handler is the only place that marks the guide as seen.
                textView.setOnClickListener {
                    SPUtils.getInstance().put("isGuideFirst", true)
                    controller.dismiss()
                }
            }
        builder.addComponent(component2)

        builder.show()
    }

    override fun setLayoutResId(): Int {
        return R.layout.ca_science_frag_cx
    }

    /**
     * Ten digit keys are looked up by index in CalcNumpadCXLayout.CALCULATOR.buttonIds. Each
     * lambda captures its own i, so key i sends the string of i, for example "7". Like the
     * operator keys, a digit press sets isCurrentValue and stops speech before reaching the
     * presenter.
     */
    override fun initData() {
        for (i in 0..9) {
            view!!.findViewById<TextView>(CalcNumpadCXLayout.CALCULATOR.buttonIds[i])
                .setOnClickListener { v ->
                    isCurrentValue = true
                    mHandler.removeMessages(MESSAGEID)
                    CXSoundVibrationTool.startSoundAndVibrator("$i")
                    presenterCX.onDigitBtnClicked("" + i)
                }
        }
    }

    /**
     * Both pages must be in mList before the adapter is built. The input listener is attached
     * before any button can send input to the presenter.
     */
    override fun initView() {
        mList.add(firstPage)
        mList.add(secondPage)
        myAdapter = MyAdapter(
            requireActivity(),
            requireActivity().supportFragmentManager,
            mList
        )
        val vPager = view!!.findViewById<ViewPager>(R.id.v_pager)
        vPager.adapter = myAdapter

        presenterCX.setOnInputListener(object : CXSciencePresenter.InputJPListener {
            // Restores the normal input colour, because onEqualResult switches the field to the
            // equal-result colour.
            override fun onCurrentValue(value: String?) {
                val caEditText = view!!.findViewById<CaEditText>(R.id.et_ca_input)
                caEditText.setTextColor(resources.getColor(R.color.ca_cal_input_text_cx))
                view!!.findViewById<CaEditText>(R.id.et_ca_input).setText(value)
            }

            // Empty input counts as "0", and commas are removed. For example, "1,234" becomes
            // "1234" and opens the capital dialog, while values starting with "-" or "N" only show
            // a toast.
            override fun onFunctionCapital() {
                val number: String = if (TextUtils.isEmpty(view!!.findViewById<EditText>(R.id.et_ca_input).text.toString())) {
                    "0"
                } else {
                    view!!.findViewById<EditText>(R.id.et_ca_input).text.toString()
                        .replace(",", "")
                }
                if (NumberUtils.isNumber(number) && !number.startsWith("-") && !number.startsWith("N")) {
                    CXCapitalDialog(requireActivity(),number).show()
                } else {
                    Toast.makeText(activity, "不是数字格式！", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onExpression(expression: String) {
                view!!.findViewById<TextView>(R.id.tv_ca_formula).text =
                    expression
            }

            // Setting isCurrentValue to false makes onClick ignore the next equal press until some
            // other key is pressed.
            override fun onEqualResult(result: String?) {
                isCurrentValue = false
                val caEditText = view!!.findViewById<CaEditText>(R.id.et_ca_input)
                caEditText.setTextColor(resources.getColor(R.color.ca_cal_input_equal_text_cx))

                if (result != null && !TextUtils.isEmpty(result)) {
                    var integer = result
                    var sign = ""
                    var dot = ""
                    // Splits at the first '.' only when it is not at index 0. For example, "-12.5"
                    // gives integer "-12" and dot "5", and the next step gives sign "-" and
                    // integer "12".
                    if (result.indexOf(".") > 0) {
                        integer = result.substring(0, result.indexOf("."))
                        dot = result.substring(result.indexOf(".") + 1)
                    }
                    if (integer.startsWith("-")) {
                        sign = "-"
                        integer = integer.substring(1)
                    }
                    // Integer parts longer than 16 digits are not spoken, but the result is still
                    // saved to history below.
                    if (integer.length <= 16) {
                        // An integer part of "0" stays "0" instead of being converted, and the
                        // decimal digits are added after the point without conversion. For
                        // example, "-12.5" becomes "-" + toChinese("12") + ".5".
                        integerChinese = (if (TextUtils.isEmpty(dot)) sign + (if (integer != "0") MoneyUtil.toChinese(
                                integer
                            ) else "0") else sign + (if (integer != "0") MoneyUtil.toChinese(
                                integer
                            ) else "0") + "." + dot)
                        if (!TextUtils.isEmpty(integerChinese)) {
                            // Resetting num to -1 and clearing pending messages restarts speech
                            // from the first character after 500 ms.
                            num = -1
                            mHandler.removeMessages(MESSAGEID)
                            mHandler.sendEmptyMessageDelayed(MESSAGEID, 500)
                        }
                    }
                    // The stored id is read, raised by one and written back before the insert, so
                    // each saved result gets the next number.
                    val id = MmkvUtil.getInt("science_history_id") + 1
                    MmkvUtil.set("science_history_id", id)
                    // The entry takes its text from the formula and input views, not from result.
                    // Its first argument is 1, the same value passed to
                    // HistoryPopUtil.initHistoryPopuWindow when the history is shown.
                    CXScienceHistoryUtils.insertHistory(
                        CXHistory(
                            1,
                            id,
                            view!!.findViewById<TextView>(R.id.tv_ca_formula).text.toString(),
                            view!!.findViewById<EditText>(R.id.et_ca_input).text.toString(),
                            System.currentTimeMillis(),
                            false
                        )
                    )
                }
            }
        })

        // All operator and function keys go through onClick; the angle key also opens
        // CXAngleChangeDialog on long press.
        view!!.findViewById<TextView>(R.id.calc_btn_div).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.calc_btn_mul).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.calc_btn_sub).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.calc_btn_add).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.calc_btn_decimal).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.calc_btn_equal).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.calc_btn_clear).setOnClickListener(this)
        view!!.findViewById<CalcEraseCXButton>(R.id.calc_btn_erase).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.calc_btn_prescribe).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.calc_btn_e).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.calc_btn_lg).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.calc_btn_negate).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.calc_btn_angle).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.calc_btn_copy).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.calc_btn_history).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.calc_btn_angle).setOnLongClickListener {
            CXAngleChangeDialog(requireActivity()).show()
            true
        }
        // The listener removes itself on its first call, so popHeight is computed once. It equals
        // screen height minus the top bar minus 43 dp. For example, 2000 px − 300 px − 129 px (43
        // dp at density 3) gives 1571. r.top is only logged.
        view!!.findViewById<LinearLayout>(R.id.ll_science_top).viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view!!.findViewById<LinearLayout>(R.id.ll_science_top).viewTreeObserver
                    .removeOnGlobalLayoutListener(this)
                val r = Rect()
                requireActivity().window.decorView.getWindowVisibleDisplayFrame(r)//可见窗体的范围

                //获得屏幕高
                val screenHeight = requireActivity().windowManager.defaultDisplay.height
                LogUtils.e("screen height $screenHeight")
                val topHeight = view!!.findViewById<LinearLayout>(R.id.ll_science_top).height
                LogUtils.e("ll height $topHeight")
                LogUtils.e("reHeight height " + r.top)
                popHeight = screenHeight - topHeight - SizeUtils.dp2px(43f)
                LogUtils.e("pop height $popHeight")
            }
        })

        // The guide is requested only after all views and listeners are set up.
        showGuide()
    }

    /**
     * Copy and history leave speech and isCurrentValue as they are. Every other key cancels
     * speech, and every key except equal also sets isCurrentValue to true.
     */
    override fun onClick(v: View) {
        if (v.id != R.id.calc_btn_copy && v.id != R.id.calc_btn_history) {
            mHandler.removeMessages(MESSAGEID)
            if (v.id != R.id.calc_btn_equal) {
                isCurrentValue = true
            }
        }
        when (v.id) {
            R.id.calc_btn_decimal -> {
                CXSoundVibrationTool.startSoundAndVibrator(".")
                presenterCX.onDigitBtnClicked(".")
            }
            R.id.calc_btn_equal -> {
                // Ignores repeated equal presses after a result until another key sets
                // isCurrentValue again.
                if (!isCurrentValue) return
                CXSoundVibrationTool.startSoundAndVibrator(v.id)
                presenterCX.onDigitBtnClicked("=")
            }
            R.id.calc_btn_clear -> {
                CXSoundVibrationTool.startSoundAndVibrator(v.id)
                presenterCX.onClean(presenterCX.ALL_CLEAN)
            }
            R.id.calc_btn_copy -> {
                val s = view!!.findViewById<EditText>(R.id.et_ca_input).text.toString()
                // Copies "0" when the input field is empty.
                CopyUtils.toCopy(if (s.isNotEmpty()) s else "0")
            }
            // The popup is built and shown only inside the storage permission callback, anchored
            // below ll_science_top with the height from popHeight.
            R.id.calc_btn_history -> EasyPermissionUtils.STORAGE_PERMISSION(requireActivity()) {
                mHistoryPopupWindow =
                    HistoryPopUtil.initHistoryPopuWindow(requireActivity(), popHeight, 1)
                mHistoryPopupWindow?.showAsDropDown(view!!.findViewById<LinearLayout>(R.id.ll_science_top))
            }
            R.id.calc_btn_negate -> {
                CXSoundVibrationTool.startSoundAndVibrator(CXSoundVibrationTool.tapSoundPool)
                presenterCX.onDigitBtnClicked("n!")
            }
            R.id.calc_btn_add -> {
                CXSoundVibrationTool.startSoundAndVibrator(v.id)
                presenterCX.onDigitBtnClicked("+")
            }
            R.id.calc_btn_div -> {
                CXSoundVibrationTool.startSoundAndVibrator(v.id)
                presenterCX.onDigitBtnClicked("÷")
            }
            R.id.calc_btn_mul -> {
                CXSoundVibrationTool.startSoundAndVibrator(v.id)
                presenterCX.onDigitBtnClicked("×")
            }
            R.id.calc_btn_sub -> {
                CXSoundVibrationTool.startSoundAndVibrator(v.id)
                presenterCX.onDigitBtnClicked("-")
            }
            // The mode is chosen by comparing the button's text. If the text matches neither
            // label, system keeps its earlier value and that value is sent again.
            R.id.calc_btn_angle -> {
                CXSoundVibrationTool.startSoundAndVibrator(CXSoundVibrationTool.tapSoundPool)
                if (view!!.findViewById<Button>(R.id.calc_btn_angle).text == "角度制") {
                    view!!.findViewById<Button>(R.id.calc_btn_angle).text = "弧度制"
                    ToastUtils.showShort("已切换到弧度制")
                    system = presenterCX.radians
                } else if (view!!.findViewById<Button>(R.id.calc_btn_angle).text == "弧度制") {
                    view!!.findViewById<Button>(R.id.calc_btn_angle).text = "角度制"
                    ToastUtils.showShort("已切换到角度制")
                    system = presenterCX.degrees
                }
                presenterCX.onDigitBtnClicked(system)
            }
            R.id.calc_btn_prescribe -> {
                CXSoundVibrationTool.startSoundAndVibrator(CXSoundVibrationTool.tapSoundPool)
                presenterCX.onDigitBtnClicked("√")
            }
            R.id.calc_btn_e -> {
                CXSoundVibrationTool.startSoundAndVibrator(CXSoundVibrationTool.tapSoundPool)
                presenterCX.onDigitBtnClicked("e")
            }
            R.id.calc_btn_lg -> {
                CXSoundVibrationTool.startSoundAndVibrator(CXSoundVibrationTool.tapSoundPool)
                presenterCX.onDigitBtnClicked("lg")
            }
            R.id.calc_btn_erase -> {
                CXSoundVibrationTool.startSoundAndVibrator(v.id)
                presenterCX.onClean(presenterCX.GRADUALLY_CLEAN)
            }
        }
    }

    /**
     * Removing all queued messages stops the speaking chain from running after the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * These fields live in the companion object, so all instances of this fragment share them.
     */
    companion object {
        var isCurrentValue: Boolean = true
        var MESSAGEID = 100
    }
}
