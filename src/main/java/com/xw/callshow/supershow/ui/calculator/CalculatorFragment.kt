/*
 * Hosts a two-tab calculator screen that switches between a basic and a scientific child fragment
 * inside R.id.frame_main_page_container. Tab clicks and the configured mode both lead into
 * selectBasic or selectScience. Each of these builds one transaction that hides both children and
 * clears both tab highlights. It then adds its own child on first use or shows the existing one,
 * highlights its tab and commits. The two nullable child fields are the shared state: initData
 * refills them by tag from the activity's fragment manager before the first selection, and
 * onHiddenChanged reapplies the configured mode whenever the screen becomes visible.
 */
package com.xw.callshow.supershow.ui.calculator

import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentTransaction
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.ui.base.BaseCXFragment
import com.xw.callshow.supershow.util.StatusBarUtil
import cxsource.sdk.config.core.ActivityHelper
import appbase.common.config.config.source.CXSourceConfig

class CalculatorFragment : BaseCXFragment() {
    override fun setLayoutResId(): Int = R.layout.fragment_calculator

    override fun initView() {
        // 沉浸式
        StatusBarUtil.setPaddingSmart(
            requireActivity(),
            requireView().findViewById<LinearLayout>(R.id.ll_basic_top)
        )

        requireView().findViewById<TextView>(R.id.tv_basic).apply {
            setOnClickListener {
                // A click on the tab that is already selected does nothing, so no transaction is
                // started for it.
                if (isSelected) {
                    return@setOnClickListener
                }
                ActivityHelper.getClicks(requireActivity()) {}
                selectBasic()
            }
        }
        requireView().findViewById<TextView>(R.id.tv_science).apply {
            setOnClickListener {
                if (isSelected) {
                    return@setOnClickListener
                }
                ActivityHelper.getClicks(requireActivity()) {}
                selectScience()
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Each time this screen is shown again, the tab is reset to the configured mode, so a tab
        // the user picked is not kept across hiding.
        if (!hidden) setDefaultFragment()
    }

    /**
     * Null until the child is first added or recovered by tag; once set, later selections only
     * hide and show it instead of adding it again.
     */
    var basicCalcFragment: CXBasicCalcFragment? = null
    var scienceCalcFragment: JPScienceCalcFragment? = null

    // 隐藏不使用的fragment
    private fun hideFragment(fragmentTransaction: FragmentTransaction) {
        // Both children are hidden so that whichever one is added or shown next is the only one
        // visible.
        if (basicCalcFragment != null) fragmentTransaction.hide(basicCalcFragment!!)
        if (scienceCalcFragment != null) fragmentTransaction.hide(scienceCalcFragment!!)
    }

    /**
     * 默认
     */
    fun setDefaultFragment() {
        if (CXSourceConfig.getInstance().isScienceMode()) {
            selectScience()
        } else {
            selectBasic()
        }
    }

    /**
     * 基础
     */
    private fun selectBasic() {
        val fragmentTransaction = requireActivity().supportFragmentManager.beginTransaction()
        hideFragment(fragmentTransaction)
        // Clears both tabs first, so the highlight set below stays on this tab alone.
        updateDefault()
        if (basicCalcFragment == null) {
            basicCalcFragment = CXBasicCalcFragment().apply {
                // The tag given here is the one initData looks up after recreation, so the two
                // strings must stay equal.
                fragmentTransaction.add(R.id.frame_main_page_container, this, "basic")
            }
        } else {
            fragmentTransaction.show(basicCalcFragment!!)
        }
        requireView().findViewById<TextView>(R.id.tv_basic)
            .setTextColor(resources.getColor(R.color.uxw_camera))
        requireView().findViewById<TextView>(R.id.tv_basic).isSelected = true
        fragmentTransaction.commit()
    }

    /**
     * 高级
     */
    private fun selectScience() {
        val fragmentTransaction = requireActivity().supportFragmentManager.beginTransaction()
        hideFragment(fragmentTransaction)
        updateDefault()
        if (scienceCalcFragment == null) {
            scienceCalcFragment = JPScienceCalcFragment().apply {
                fragmentTransaction.add(R.id.frame_main_page_container, this, "science")
            }
        } else {
            fragmentTransaction.show(scienceCalcFragment!!)
        }
        requireView().findViewById<TextView>(R.id.tv_science)
            .setTextColor(resources.getColor(R.color.uxw_camera))
        requireView().findViewById<TextView>(R.id.tv_science).isSelected = true
        fragmentTransaction.commit()
    }

    private fun updateDefault() {
        requireView().findViewById<TextView>(R.id.tv_basic).isSelected = false
        requireView().findViewById<TextView>(R.id.tv_science).isSelected = false
        requireView().findViewById<TextView>(R.id.tv_basic)
            .setTextColor(resources.getColor(R.color.text_bf))
        requireView().findViewById<TextView>(R.id.tv_science)
            .setTextColor(resources.getColor(R.color.text_bf))
    }

    /**
     * The starting tab comes from the configured mode. Children the framework restored after a
     * recreation are taken up again, so they are hidden and shown rather than added a second time.
     */
    override fun initData() {
        val manager = requireActivity().supportFragmentManager
        basicCalcFragment = basicCalcFragment ?: manager.findFragmentByTag("basic") as CXBasicCalcFragment?
        scienceCalcFragment = scienceCalcFragment ?: manager.findFragmentByTag("science") as JPScienceCalcFragment?
        setDefaultFragment()
    }
}
