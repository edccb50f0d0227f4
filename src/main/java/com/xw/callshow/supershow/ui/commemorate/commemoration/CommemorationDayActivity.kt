/*
 * Shows the stored commemoration days in a list and lets the user add, edit and delete them, with
 * an empty view when there are none. setupCommemorationDays reads the list from
 * CommemorationDayUtils into commemorationDays, which the adapter displays and which selection and
 * deletion change in place. The isDeleting flag switches between normal mode, where the title
 * button opens an add/delete popup and a row tap opens AddActivity, and delete mode, where row
 * taps toggle selection. Callers set isDeleting first and then call initDeletingState to redraw.
 * Every add, edit and delete action goes through LoginChecker.checkLogin first.
 */
package com.xw.callshow.supershow.ui.commemorate.commemoration

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.adapter.CXCommemorationDayListAdapter
import com.xw.callshow.supershow.dialog.CXCommonDeleteDialog
import com.xw.callshow.supershow.ui.base.BaseCXActivity
import com.xw.callshow.supershow.ui.commemorate.add.AddActivity
import com.xw.callshow.supershow.ui.commemorate.commemoration.bean.CommemorationDay
import com.xw.callshow.supershow.util.Config
import com.xw.callshow.supershow.util.CommemorationDayUtils
import com.xw.callshow.supershow.util.RxUtils
import com.xw.callshow.supershow.util.SizeUtils
import com.xw.callshow.supershow.util.StatusBarUtil

import kotlinx.android.synthetic.main.activity_commemoration_day.*

import com.common.base.ui.util.LoginChecker
import com.common.base.ui.popup.CommemorationDayPopWindow

import org.jetbrains.anko.backgroundResource

class CommemorationDayActivity : BaseCXActivity() {
    /**
     * Popup built once in initCommemorationDayPopWindow and reused on every title-button click.
     */
    private var mCommemorationDayPopWindow: CommemorationDayPopWindow? = null
    private var commemorationDayListAdapter: CXCommemorationDayListAdapter? = null
    /**
     * Id, as text, of the row the adapter last reported as swiped, so that row can be closed again
     * later.
     */
    private var commemorationDaySwipeId: String? = null
    /**
     * Working copy of the stored list that the adapter is given; selection flags and bulk removals
     * are applied to it directly.
     */
    private var commemorationDays: ArrayList<CommemorationDay> = ArrayList()
    /**
     * True while the page is in multi-select delete mode; read by initDeletingState and the title
     * and row click handlers.
     */
    private var isDeleting = false
    private var commonDeleteDialog: CXCommonDeleteDialog? = null

    companion object {
        fun actionStart(activity: Activity) {
            activity.startActivity(Intent(activity, CommemorationDayActivity::class.java))
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_commemoration_day
    }

    private fun initCommemorationDayPopWindow() {
        mCommemorationDayPopWindow = CommemorationDayPopWindow(this, object :
            CommemorationDayPopWindow.ChildViewCallback {
            override fun getPopWindowChildView(popWindowChildView: View?) {
                // Both entries are looked up in the inflated popup view, so a layout without these
                // ids leaves the matching listener unset.
                val itemAdd = popWindowChildView?.findViewById<TextView>(R.id.bir_popup_item_add)
                val itemDelete = popWindowChildView?.findViewById<TextView>(R.id.bir_popup_item_delete)
                itemAdd?.setOnClickListener {
                    LoginChecker.checkLogin(
                        this@CommemorationDayActivity
                    ) {
                        AddActivity.actionStartCommemorationDay(
                            this@CommemorationDayActivity,
                            2,
                            Config.createNewCommemorationDay()
                        )
                    }
                }
                itemDelete?.setOnClickListener {
                    LoginChecker.checkLogin(
                        this@CommemorationDayActivity
                    ) {
                        // The flag must be set before initDeletingState, which builds the whole
                        // delete-mode UI from it.
                        isDeleting = true
                        initDeletingState()
                    }
                }
            }
        }, R.layout.layout_commemoration_day_popwindow, 1)
    }

    internal fun initDeletingState() {
        // With an empty list, the page leaves delete mode and falls back to the empty view with the
        // normal title button.
        // The final isCheckCommemorationDays() call then returns false, so the delete button is
        // always disabled here.
        if (commemorationDays.size > 0) {
            // Entering delete mode shows the cancel label without the more icon and locks drag in
            // the adapter.
            if (isDeleting) {
                tv_commemoration_day_right_title.text = "取消"
                tv_commemoration_day_right_title.backgroundResource = 0
                commemorationDayListAdapter?.setLockDrag(true)
            } else {
                tv_commemoration_day_right_title.text = ""
                tv_commemoration_day_right_title.backgroundResource = R.mipmap.comm_ic_more
                commemorationDayListAdapter?.setLockDrag(false)

                // Selections are cleared on leaving delete mode, so the next time it is entered
                // nothing is preselected.
                for (i in 0 until commemorationDays.size) {
                    commemorationDays[i].isSelected = false
                }
            }
            rl_commemoration_day_delete_all.visibility = if (isDeleting) View.VISIBLE else View.GONE
            // With nothing selected this is false; it is true only when every item is selected.
            commemoration_day_list_check.isChecked = isSelectAll()
            for (i in 0 until commemorationDays.size) {
                // Each item carries the current mode in iShowed before the list is handed back to
                // the adapter.
                commemorationDays[i].iShowed = isDeleting
            }
            commemorationDayListAdapter?.setList(commemorationDays)
            // Delete mode is normally entered from the popup's delete entry, so the popup is
            // closed here.
            mCommemorationDayPopWindow?.dismiss()
        } else {
            isDeleting = false
            rcv_commemoration_day_list.visibility = View.GONE
            ll_commemoration_day_empty.visibility = View.VISIBLE
            tv_commemoration_day_right_title.text = ""
            tv_commemoration_day_right_title.backgroundResource = R.mipmap.comm_ic_more
            commemorationDayListAdapter?.setLockDrag(false)
            rl_commemoration_day_delete_all.visibility = View.GONE
            commemoration_day_list_check.isChecked = false
        }

        // The delete button is enabled only while at least one item is selected.
        commemoration_day_list_delete_now.isEnabled = isCheckCommemorationDays()
    }

    /**
     * Returns true as soon as one selected item is found, and false for an empty list.
     */
    internal fun isCheckCommemorationDays(): Boolean {
        for (i in 0 until commemorationDays.size) {
            val selected = commemorationDays[i].isSelected
            if (selected) {
                return true
            }
        }
        return false
    }

    /**
     * Returns false at the first unselected item; an empty list yields true.
     */
    internal fun isSelectAll(): Boolean {
        for (i in 0 until commemorationDays.size) {
            val selected = commemorationDays[i].isSelected
            if (!selected) {
                return false
            }
        }
        return true
    }

    internal fun setupCommemorationDays() {
        // The field is replaced by a fresh list from storage, so earlier in-memory selections are
        // dropped.
        commemorationDays = CommemorationDayUtils.getCommemorationDayList()
        if (commemorationDays.size > 0) {
            rcv_commemoration_day_list.visibility = View.VISIBLE
            ll_commemoration_day_empty.visibility = View.GONE
            // Sorting relies on CommemorationDay's natural ordering and is done before the list
            // reaches the adapter.
            commemorationDays.sort()
            commemorationDayListAdapter?.setList(commemorationDays)
        } else {
            rcv_commemoration_day_list.visibility = View.GONE
            ll_commemoration_day_empty.visibility = View.VISIBLE
            tv_commemoration_day_right_title.text = ""
            tv_commemoration_day_right_title.backgroundResource = R.mipmap.comm_ic_more
            commemorationDayListAdapter?.setLockDrag(false)
            rl_commemoration_day_delete_all.visibility = View.GONE
            commemoration_day_list_check.isChecked = false
        }
    }

    private fun showPopWindow(popWindow: CommemorationDayPopWindow?) {
        // Any popup already showing is closed before it is shown again.
        mCommemorationDayPopWindow?.dismiss()
        val location = intArrayOf(
            0, 0
        )
        tv_commemoration_day_right_title.getLocationOnScreen(location)
        // Placed from the top-end corner of the window, offset 13dp horizontally and 56dp
        // vertically.
        popWindow?.showAtLocation(
            tv_commemoration_day_right_title, Gravity.END or Gravity.TOP,
            SizeUtils.dp2px(13f), SizeUtils.dp2px(56f)
        )
    }

    /**
     * Closes the row last reported by the swipe listener; does nothing before any row has been
     * swiped.
     */
    fun closeCommemorationDaySwipeId() {
        if (!TextUtils.isEmpty(commemorationDaySwipeId)) {
            commemorationDayListAdapter?.getBinderHelper()!!.closeLayout(commemorationDaySwipeId)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, rl_commemoration_day_top)
        StatusBarUtil.darkMode(this, true)
        tv_commemoration_day_title.text = "纪念日列表"
        tv_commemoration_day_right_title.backgroundResource = R.mipmap.comm_ic_more
        rcv_commemoration_day_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        commemorationDayListAdapter = CXCommemorationDayListAdapter()
        rcv_commemoration_day_list.adapter = commemorationDayListAdapter
        initCommemorationDayPopWindow()

        iv_commemoration_day_back.setOnClickListener {
            finish()
        }
        // The title button ends delete mode when it is on; otherwise it opens the popup. Any
        // swiped row is closed first in both cases.
        RxUtils.doubleClick(tv_commemoration_day_right_title, object : RxUtils.OnEvent {
            override fun onEventClick() {
                closeCommemorationDaySwipeId()
                if (isDeleting) {
                    isDeleting = false
                    initDeletingState()
                } else {
                    showPopWindow(mCommemorationDayPopWindow)
                }
            }
        })
        commemoration_day_list_check.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!commemoration_day_list_check.isPressed) {
                return@setOnCheckedChangeListener
            }
            // Checking all makes at least one item selected on a non-empty list, and unchecking
            // clears them all, so isChecked alone decides the button.
            commemoration_day_list_delete_now.isEnabled = isChecked
            for (i in 0 until commemorationDays.size) {
                commemorationDays[i].isSelected = isChecked
            }
            commemorationDayListAdapter?.setList(commemorationDays)
        }
        RxUtils.doubleClick(ll_commemoration_day_empty, object : RxUtils.OnEvent {
            override fun onEventClick() {
                LoginChecker.checkLogin(
                    this@CommemorationDayActivity
                ) {
                    AddActivity.actionStartCommemorationDay(
                        this@CommemorationDayActivity,
                        2,
                        Config.createNewCommemorationDay()
                    )
                }
            }
        })
        RxUtils.doubleClick(commemoration_day_list_delete_now, object : RxUtils.OnEvent {
            override fun onEventClick() {
                LoginChecker.checkLogin(
                    this@CommemorationDayActivity
                ) {
                    commonDeleteDialog = CXCommonDeleteDialog(
                        this@CommemorationDayActivity,
                        "您确定要删除这纪念日信息吗？"
                    )
                    commonDeleteDialog?.setOnSelectButtonListener(object :
                        CXCommonDeleteDialog.OnSelectButtonListener {
                        override fun sure() {
                            // Walking from the end keeps the indices still to visit valid after
                            // removeAt; with 3 items, indices 2, 1 and 0 are visited in that
                            // order.
                            var i = commemorationDays.size - 1
                            while (i >= 0) {
                                if (commemorationDays[i].isSelected) {
                                    CommemorationDayUtils.deleteCommemorationDayList(
                                        commemorationDays[i]
                                    )
                                    commemorationDays.removeAt(i)
                                }
                                i--
                            }
                            // The in-memory list already matches storage, so it is handed back
                            // without reloading; initDeletingState then leaves delete mode if
                            // nothing is left.
                            commemorationDayListAdapter?.setList(commemorationDays)
                            initDeletingState()
                        }
                    })
                    commonDeleteDialog?.show()
                }
            }
        })
        commemorationDayListAdapter?.addChildClickViewIds(
            R.id.commemoration_day_item_edit
        )
        commemorationDayListAdapter?.addChildClickViewIds(
            R.id.ll_commemoration_day_item_edit
        )
        commemorationDayListAdapter?.addChildClickViewIds(
            R.id.tv_commemoration_day_item_delete
        )
        // Before acting, the tapped row's swipe layout is closed using the same id-to-text key
        // form as the swipe listener.
        commemorationDayListAdapter?.setOnItemChildClickListener { adapter, view, position ->
            commemorationDayListAdapter!!.getBinderHelper()!!.closeLayout(
                "" + commemorationDays[position].id
            )

            // The edit icon and its surrounding layout both lead to the same handling.
            if (view.id == R.id.commemoration_day_item_edit || view.id == R.id.ll_commemoration_day_item_edit) {
                LoginChecker.checkLogin(
                    this@CommemorationDayActivity
                ) {
                    // In delete mode a tap toggles selection instead of editing; with 3 items of
                    // which 2 are selected, selecting the third makes isSelectAll true and checks
                    // select-all without running the select-all listener's body.
                    if (isDeleting) {
                        commemorationDays[position].isSelected =
                            !commemorationDays[position].isSelected
                        commemorationDayListAdapter?.notifyItemChanged(position)
                        commemoration_day_list_check.isChecked = isSelectAll()
                        commemoration_day_list_delete_now.isEnabled = isCheckCommemorationDays()
                    } else {
                        AddActivity.actionStartCommemorationDay(
                            this@CommemorationDayActivity,
                            2,
                            commemorationDays[position]
                        )
                    }
                }
            } else if (view.id == R.id.tv_commemoration_day_item_delete) {
                LoginChecker.checkLogin(
                    this@CommemorationDayActivity
                ) {
                    commonDeleteDialog = CXCommonDeleteDialog(
                        this@CommemorationDayActivity,
                        "您确定要删除这纪念日信息吗？"
                    )
                    commonDeleteDialog?.setOnSelectButtonListener(object :
                        CXCommonDeleteDialog.OnSelectButtonListener {
                        override fun sure() {
                            // The single delete removes the item from storage only, then reloads
                            // and re-sorts the whole list from there.
                            CommemorationDayUtils.deleteCommemorationDayList(
                                commemorationDays[position]
                            )
                            setupCommemorationDays()
                        }
                    })
                    commonDeleteDialog?.show()
                }
            }
        }
        commemorationDayListAdapter?.setSwipeListener(object : CXCommemorationDayListAdapter.NsSwipeListener {
            override fun selectNsId(id: Int?) {
                // Stored as text because the swipe helper's closeLayout is called with a string
                // key.
                commemorationDaySwipeId = "" + id
            }
        })
    }

    /**
     * First load of the list; later reloads come from onRestart and the single-item delete.
     */
    override fun initData() {
        setupCommemorationDays()
    }

    /**
     * Reloads when the activity returns from the stopped state, for example after AddActivity, so
     * edits show up in the list; delete mode, if on, is laid over the fresh items again.
     */
    override fun onRestart() {
        super.onRestart()
        setupCommemorationDays()
        initDeletingState()
    }

    override fun onStop() {
        super.onStop()
        // Any swiped row and the popup are closed when the page stops, so neither is still open
        // when the user comes back.
        closeCommemorationDaySwipeId()
        mCommemorationDayPopWindow?.dismiss()
    }
}
