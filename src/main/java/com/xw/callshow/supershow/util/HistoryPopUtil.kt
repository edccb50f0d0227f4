/*
 * Builds a popup that lists calculator history from one of two stores and lets the user select and
 * delete entries. Type 0 reads the basic store and any other value reads the science store. The
 * window's callback receives the inflated view, binds its widgets, wires the edit toggle, the
 * select-all box and the back/delete button, then calls init to load the list. All state lives in
 * local variables captured by these listeners. Deletions go through a confirm dialog and end by
 * reloading through init.
 */
package com.xw.callshow.supershow.util

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.adapter.CXHistoryAdapter
import com.xw.callshow.supershow.model.CXHistory
import com.xw.callshow.supershow.ui.calculator.CXBasicHistoryUtils
import com.xw.callshow.supershow.ui.calculator.CXDeleteHistoryDialog
import com.xw.callshow.supershow.ui.calculator.CXScienceHistoryUtils
import calendarkit.common.lunar.core.ext.runWithCheck
import calclib.core.base.common.popup.ChildLayoutPopupWindow

object HistoryPopUtil {
    /**
     * Returns the window without showing it; popupHeight and the popup_history layout are passed
     * to the window constructor.
     */
    fun initHistoryPopuWindow(
        activity: Activity,
        popupHeight: Int,
        type: Int,
    ): ChildLayoutPopupWindow? {
        // Per-window state; every call starts with a fresh set
        var canEdit = true
        // True only while every entry counts as selected; the select-all box flips it and each
        // item checkbox click recomputes it.
        var isAllSelected = false
        // The adapter is built on this list once, so dealData refills it in place rather than
        // replacing it.
        val mCXHistoryList = ArrayList<CXHistory>()
        var rlSelectAll: RelativeLayout? = null
        var cbAll: CheckBox? = null
        var tvSelectNum: TextView? = null
        var adapter: CXHistoryAdapter? = null
        var rcvHistory: RecyclerView? = null
        var tvEdit: TextView? = null
        var tvBack: TextView? = null
        // Kept here, not in this object, so that no window holds its activity after it finishes
        var mHistoryPopupWindow: ChildLayoutPopupWindow? = null
        // Assigned before any listener can run, so the back listener's dismiss call reaches this
        // window.
        mHistoryPopupWindow = ChildLayoutPopupWindow(activity, object :
                ChildLayoutPopupWindow.ChildViewCallback {
                // Every later step depends on these lookups; with a null view all widgets stay
                // null and the ?. calls below do nothing.
                override fun getPopWindowChildView(view: View?) {
                    rlSelectAll = view?.findViewById(R.id.rl_select_all)
                    cbAll = view?.findViewById(R.id.cb_all)
                    tvSelectNum = view?.findViewById(R.id.tv_select_num)
                    rcvHistory = view?.findViewById(R.id.rcv_history)
                    tvEdit = view?.findViewById(R.id.tv_edit)
                    tvBack = view?.findViewById(R.id.tv_back)
                    rcvHistory?.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
                    tvBack?.setOnClickListener {
                        runWithCheck(activity) {
                            // The label decides the role: the edit toggle sets it to 删除 for
                            // delete, and otherwise the click dismisses the window, so these
                            // strings must match the ones set at 113, 117 and 159.
                            if (tvBack?.text.toString() == "删除") {
                                val dialog = CXDeleteHistoryDialog(activity)
                                dialog.setSureListener(object : CXDeleteHistoryDialog.Linstener {
                                    override fun onClick() {
                                        var historyIds = ""
                                        // With select-all on, the whole store is cleared in one
                                        // call instead of deleting entries by id.
                                        if (isAllSelected) {
                                            if (mCXHistoryList.size > 0) {
                                                for (history in mCXHistoryList) {
                                                    historyIds += history.id.toString() + ","
                                                }
                                                cbAll?.isChecked = false
                                                tvSelectNum?.text = "已选择0项"
                                                tvBack?.isEnabled = false
                                                // Only types 0 and 1 clear a store; the UI reset
                                                // above runs for any type.
                                                when (type) {
                                                    0 -> CXBasicHistoryUtils.clearHistory()
                                                    1 -> CXScienceHistoryUtils.clearHistory()
                                                }
                                                init()
                                            }
                                        } else {
                                            // Otherwise selected ids are joined with a trailing
                                            // comma, e.g. ids 3 and 7 give "3,7,", and the split
                                            // yields "3", "7" and an empty piece that the check
                                            // below skips.
                                            if (mCXHistoryList.size > 0) {
                                                for (history in mCXHistoryList) {
                                                    if (history.isSelected!!) {
                                                        historyIds += history.id.toString() + ","
                                                    }
                                                }
                                                cbAll?.isChecked = false
                                                tvSelectNum?.text = "已选择0项"
                                                tvBack?.isEnabled = false
                                                if (!TextUtils.isEmpty(historyIds)) {
                                                    for (id in historyIds.split(",")) {
                                                        if (!TextUtils.isEmpty(id)) {
                                                            when (type) {
                                                                0 -> CXBasicHistoryUtils.deleteHistory(
                                                                    CXBasicHistoryUtils.findHistoryById(id)!!
                                                                )
                                                                1 -> CXScienceHistoryUtils.deleteHistory(
                                                                    CXScienceHistoryUtils.findHistoryById(id)!!
                                                                )
                                                            }
                                                            // The list is reloaded after each single delete, so
                                                            // removing three entries reloads three times.
                                                            init()
                                                        }

                                                    }
                                                }

                                            }
                                        }
                                    }
                                })
                                dialog.show()
                            } else {
                                mHistoryPopupWindow?.dismiss()
                            }
                        }
                    }
                    // canEdit true means view mode, so this click enters edit mode; a second click
                    // leaves it and re-enables the back button.
                    tvEdit?.setOnClickListener {
                        runWithCheck(activity) {
                            if (canEdit) {
                                tvEdit?.text = "取消"
                                tvBack?.text = "删除"
                                rlSelectAll?.visibility = View.VISIBLE
                            } else {
                                tvEdit?.text = "编辑"
                                tvBack?.text = "返回"
                                tvBack?.isEnabled = true
                                rlSelectAll?.visibility = View.GONE
                            }
                            canEdit = !canEdit
                            // The adapter gets the flipped value, which is false while edit mode
                            // is on.
                            adapter?.setCanEdit(canEdit)
                            adapter?.notifyDataSetChanged()
                        }
                    }
                    // Flips its own flag instead of reading the box, then forces the box to match;
                    // e.g. with 5 entries, turning it on shows 5 selected, enables delete and
                    // marks all 5 entries.
                    cbAll?.setOnClickListener {
                        isAllSelected = !isAllSelected
                        Log.e("全选", isAllSelected.toString())
                        cbAll?.isChecked = isAllSelected
                        if (isAllSelected) {
                            if (!mCXHistoryList.isEmpty()) {
                                tvSelectNum?.text = "已选择" + mCXHistoryList.size + "项"
                            } else {
                                tvSelectNum?.text = "已选择0项"
                            }
                            tvBack?.isEnabled = true
                        } else {
                            tvSelectNum?.text = "已选择0项"
                            tvBack?.isEnabled = false
                        }
                        for (history in mCXHistoryList) {
                            history.isSelected = (isAllSelected)
                        }
                        adapter?.notifyDataSetChanged()
                    }
                    // Loads the list only after the widgets are bound, since init writes to them.
                    init()
                }

                // Reads the store only to decide the button states; an empty store disables
                // editing, restores the view-mode labels and hides the select-all bar before
                // dealData fills the list.
                fun init() {
                    val historyList = when (type) {
                        0 -> CXBasicHistoryUtils.getHistoryList()
                        else -> CXScienceHistoryUtils.getHistoryList()
                    }
                    Log.e("historyList ", historyList.toString())
                    if (historyList.size <= 0) {
                        tvEdit?.isEnabled = (false)
                        tvBack?.isEnabled = true
                        tvEdit?.text = "编辑"
                        tvBack?.text = "返回"
                        rlSelectAll?.visibility = View.GONE
                    } else {
                        tvEdit?.isEnabled = (true)
                    }
                    dealData()
                }

                // Reads the store again and reverses that list before copying it, so the store's
                // last entry is shown first.
                private fun dealData() {
                    mCXHistoryList.clear()
                    val historyList = when (type) {
                        0 -> CXBasicHistoryUtils.getHistoryList()
                        else -> CXScienceHistoryUtils.getHistoryList()
                    }
                    historyList.reverse()
                    mCXHistoryList.addAll(historyList)
                    // The adapter is created and attached on the first load only; later loads just
                    // notify, because the adapter still holds mCXHistoryList.
                    if (adapter == null) {
                        adapter = CXHistoryAdapter(activity, mCXHistoryList)
                        rcvHistory?.adapter = adapter
                    } else {
                        adapter?.notifyDataSetChanged()
                    }
                    // Set on every load, after the adapter exists, so item checkbox clicks update
                    // the counter and select-all box.
                    adapter?.setOnCheckBoxClickListener(object :
                        CXHistoryAdapter.OnCheckBoxClickListener {
                        override fun onItemClick(id: Int, cbItem: CheckBox) {
                            Log.e("historyIds", "" + id)
                            // Starts true and is cleared by any unselected entry, so it ends true
                            // only if every entry is selected, and also when the list is empty.
                            isAllSelected = (true)
                            var historyIds = ""
                            var hasChecked = false
                            for (history in mCXHistoryList) {
                                // Appends one piece per selected entry; only the number of pieces
                                // is used, e.g. 3 entries with the first and third selected give
                                // two pieces, so "2" is shown, select-all is unchecked and delete
                                // is enabled.
                                if (history.isSelected!!) {
                                    if (TextUtils.isEmpty(historyIds)) {
                                        historyIds += id
                                        Log.e("historyIds111", historyIds)
                                    } else {
                                        historyIds += "," + id
                                        Log.e("historyIds222", historyIds)
                                    }
                                    hasChecked = true
                                } else {
                                    isAllSelected = false
                                }
                            }
                            cbAll?.isChecked = isAllSelected
                            // Delete stays enabled only while at least one entry is selected.
                            tvBack?.isEnabled = hasChecked

                            if (!TextUtils.isEmpty(historyIds)) {
                                tvSelectNum?.text = "已选择" + historyIds
                                    .split(",")
                                    .size + "项"
                            } else {
                                tvSelectNum?.text = "已选择0项"
                            }
                        }
                    })
                }
            }, R.layout.popup_history, popupHeight)
        // Always the window built above.
        return mHistoryPopupWindow
    }



}
