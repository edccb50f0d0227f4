/*
 * Shows the saved birthdays in a RecyclerView and lets the user add, edit, sort and delete them.
 * setupBirthdays loads the list from BirthdayUtils into the shared birthdays field, and
 * CXBirthdayListAdapter displays it. Sorts, selection changes and deletions change that same list
 * and then pass it back to the adapter with setList. A popup opened from the top-right title
 * offers add, delete mode and two sorts, each wrapped in LoginChecker.checkLogin. Delete mode is
 * held in isDeleting, and initDeletingState must run after the flag or the list changes so that
 * the title, select-all bar, row checkboxes and delete button stay in step.
 */
package com.xw.callshow.supershow.ui.commemorate.birthday

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.adapter.CXBirthdayListAdapter
import com.xw.callshow.supershow.dialog.CXCommonDeleteDialog
import com.xw.callshow.supershow.ui.base.BaseCXActivity
import com.xw.callshow.supershow.ui.commemorate.add.AddActivity
import com.xw.callshow.supershow.ui.commemorate.birthday.bean.Birthday
import com.xw.callshow.supershow.util.BirthdayUtils
import com.xw.callshow.supershow.util.Config
import com.xw.callshow.supershow.util.DateUtils
import com.xw.callshow.supershow.util.RxUtils
import com.xw.callshow.supershow.util.SizeUtils
import com.xw.callshow.supershow.util.StatusBarUtil

import java.text.Collator
import java.util.Collections
import java.util.Locale

import com.common.base.ui.popup.CommemorationDayPopWindow
import com.common.base.ui.util.LoginChecker

import org.widget.text.TextColorUtils

import kotlinx.android.synthetic.main.activity_birthday.*

/**
 * 生日主页面
 */
class BirthdayActivity : BaseCXActivity() {

    // Built once in initView by initBirthdayPopWindow; it is dismissed after each sort, before it
    // is shown again, and in onStop.
    private var mBirthdayPopWindow: CommemorationDayPopWindow? = null

    private var birthdayListAdapter: CXBirthdayListAdapter? = null

    // Id of the row whose swipe menu was opened last, kept as a string so it can be passed
    // straight to binderHelper.closeLayout.
    private var birthdaySwipeId: String? = null

    // True while multi-select delete mode is on. The popup's delete item sets it, a tap on the
    // title clears it, and initDeletingState also clears it when the list is empty.
    private var isDeleting = false

    private var commonDeleteDialog: CXCommonDeleteDialog? = null

    // Only setupBirthdays replaces this list; every other path changes it in place and passes it
    // to the adapter again.
    private var birthdays = ArrayList<Birthday>()

    companion object {

        // Passes no extras, because the screen reads all of its data from BirthdayUtils.
        fun actionStart(activity: Activity) {
            val intent = Intent(activity, BirthdayActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_birthday
    }

    private fun initBirthdayPopWindow() {

        // The popup inflates R.layout.layout_birthday_popwindow and hands the view back through
        // this callback, so the four menu items are wired here.
        mBirthdayPopWindow = CommemorationDayPopWindow(this, object : CommemorationDayPopWindow.ChildViewCallback {

            override fun getPopWindowChildView(view: View?) {

                val addBirthdayTv = view?.findViewById<TextView>(R.id.add_birthday_tv)
                val deleteBirthdayTv = view?.findViewById<TextView>(R.id.delete_birthday_tv)
                val sortByReminderTimeTv = view?.findViewById<TextView>(R.id.sort_by_reminder_time_tv)
                val sortByNameTv = view?.findViewById<TextView>(R.id.sort_by_name_tv)

                addBirthdayTv?.setOnClickListener {

                    LoginChecker.checkLogin(this@BirthdayActivity) {

                        // The new entry is not added to this list here; it appears when onRestart
                        // reloads the list after AddActivity returns.
                        AddActivity.actionStartBirthday(this@BirthdayActivity, 1, Config.createNewBirthday())

                    }

                }

                deleteBirthdayTv?.setOnClickListener {

                    LoginChecker.checkLogin(this@BirthdayActivity) {

                        // The flag must be set before initDeletingState, which reads it; on an
                        // empty list that method turns it off again and shows the empty view.
                        isDeleting = true
                        initDeletingState()

                    }

                }

                sortByReminderTimeTv?.setOnClickListener {

                    LoginChecker.checkLogin(this@BirthdayActivity) {

                        // Sorts in place, ascending, by DateUtils.getBirthDay of a
                        // "year-month-day" string without zero padding (1990, 5, 3 becomes
                        // "1990-5-3"). Because the sort is in place, each row keeps its isSelected
                        // flag.
                        birthdays.sortWith(Comparator { lhs, rhs ->
                            DateUtils.getBirthDay("${lhs.mYear}-${lhs.mMonth}-${lhs.mDay}").compareTo(
                                    DateUtils.getBirthDay("${rhs.mYear}-${rhs.mMonth}-${rhs.mDay}"))
                        })

                        birthdayListAdapter?.setList(birthdays)
                        mBirthdayPopWindow?.dismiss()

                    }

                }

                sortByNameTv?.setOnClickListener {

                    LoginChecker.checkLogin(this@BirthdayActivity) {

                        // Orders by nickName alone and builds a new Collator for every comparison.
                        // Collections.sort is stable, so rows with equal names keep their earlier
                        // relative order.
                        Collections.sort(birthdays,
                            Comparator<Birthday> { lhs, rhs ->
                                Collator.getInstance(Locale.CHINESE).compare(lhs.nickName, rhs.nickName) // 根据拼音进行比较
                            })

                        birthdayListAdapter?.setList(birthdays)
                        mBirthdayPopWindow?.dismiss()

                    }

                }

            }

        }, R.layout.layout_birthday_popwindow, 1)

    }

    // Closes only the row recorded by selectNsId and does nothing if no row has been recorded; the
    // title tap and onStop call it.
    fun closeBirthdaySwipeId() {

        if(!TextUtils.isEmpty(birthdaySwipeId)) {

            birthdayListAdapter?.binderHelper!!.closeLayout(birthdaySwipeId)

        }

    }

    private fun showPopWindow(popWindow: CommemorationDayPopWindow?) {

        mBirthdayPopWindow?.dismiss()
        val location = IntArray(2)
        tv_birthday_right_title.getLocationOnScreen(location)
        // Converts the offsets from dp, so the popup sits 13dp in from the end edge and 56dp down
        // on any screen density.
        popWindow?.showAtLocation(tv_birthday_right_title, Gravity.TOP or Gravity.END,
                SizeUtils.dp2px(13f), SizeUtils.dp2px(56f))

    }

    // The loop has nothing to reject in an empty list, so that case returns true; callers only
    // reach this with a non-empty list.
    private fun isCheckAllBirthday(): Boolean {

        for (i in birthdays.indices) {

            if (!birthdays[i].isSelected) {

                return false

            }

        }

        return true

    }

    // True when at least one row is selected; this decides whether the delete button is enabled.
    private fun isCheckBirthday(): Boolean {

        for (i in birthdays.indices) {

            if (birthdays[i].isSelected) {

                return true

            }

        }

        return false

    }

    fun initDeletingState() {

        if (birthdays.size > 0) {

            // Leaving delete mode clears every selection, so the next time the mode starts nothing
            // is selected.
            if (isDeleting) {

                tv_birthday_right_title.text = "取消"
                // These padding values are raw pixels, not dp.
                tv_birthday_right_title.setPadding(10, 15, 10, 15)
                TextColorUtils.setTextColorRes(tv_birthday_right_title, 0)

                birthdayListAdapter?.setLockDrag(true)

            } else {

                tv_birthday_right_title.text = ""
                tv_birthday_right_title.setPadding(0, 0, 0, 0)

                TextColorUtils.setTextColorRes(tv_birthday_right_title, R.color.tab_icon_selected_color)

                birthdayListAdapter?.setLockDrag(false)

                birthdays.indices.forEach {

                    birthdays[it].isSelected = false

                }

            }

            rl_birthday_delete_all.visibility = if (isDeleting) View.VISIBLE else View.GONE
            birthday_list_check.isChecked = isCheckAllBirthday()

            // The mode is copied into each row's iShowed, and setList then redraws the rows.
            birthdays.indices.forEach {

                birthdays[it].iShowed = isDeleting

            }

            birthdayListAdapter?.setList(birthdays)

            mBirthdayPopWindow?.dismiss()

        } else { // 当前列表为空的时候不显示右上角文字区

            // Nothing is left to delete, so delete mode ends too.
            isDeleting = false
            // The empty view replaces the list here too, because a batch delete can remove the
            // last row.
            rcv_birthday_list.visibility = View.GONE
            ll_birthday_empty.visibility = View.VISIBLE

            tv_birthday_right_title.text = ""
            TextColorUtils.setTextColorRes(tv_birthday_right_title, R.color.tab_icon_selected_color)

            birthdayListAdapter?.setLockDrag(false)

            rl_birthday_delete_all.visibility = View.GONE
            birthday_list_check.isChecked = false

        }

        // Runs on both branches; with an empty list nothing is selected, so the button ends up
        // disabled.
        birthday_list_delete_now.isEnabled = isCheckBirthday()

    }

    private fun setupBirthdays() {

        // Replaces the shared list and then reverses it, so a stored [A, B, C] is displayed as [C,
        // B, A].
        birthdays = BirthdayUtils.getBirthdayList()

        if (birthdays.size > 0) {

            rcv_birthday_list.visibility = View.VISIBLE
            ll_birthday_empty.visibility = View.GONE

            birthdays.reverse()
            birthdayListAdapter?.setList(birthdays)

        } else { // 当前列表为空的时候不显示右上角文字区

            rcv_birthday_list.visibility = View.GONE
            ll_birthday_empty.visibility = View.VISIBLE

            tv_birthday_right_title.text = ""
            tv_birthday_right_title.setPadding(0, 0, 0, 0)

            TextColorUtils.setTextColorRes(tv_birthday_right_title, R.color.tab_icon_selected_color)

            birthdayListAdapter?.setLockDrag(false)

            rl_birthday_delete_all.visibility = View.GONE
            birthday_list_check.isChecked = false

        }

    }

    override fun onRestart() {
        super.onRestart()
        // The list is reloaded on return from another screen, so additions and edits made in
        // AddActivity show up here; delete mode, if on, is laid over the fresh rows again.
        setupBirthdays()
        initDeletingState()
    }

    override fun onStop() {
        super.onStop()

        // Closes the open swipe row and the popup when the screen stops, so neither is still open
        // when the user comes back.
        closeBirthdaySwipeId()
        mBirthdayPopWindow?.dismiss()

    }

    override fun initView(savedInstanceState: Bundle?) {

        StatusBarUtil.setPaddingSmart(this, rl_birthday_top)
        StatusBarUtil.darkMode(this, true)

        tv_birthday_title.text = "生日列表"
        TextColorUtils.setTextColorRes(tv_birthday_right_title, R.color.tab_icon_selected_color)
        rcv_birthday_list.layoutManager = LinearLayoutManager(this,
                RecyclerView.VERTICAL,false)
        birthdayListAdapter = CXBirthdayListAdapter()
        rcv_birthday_list.adapter = birthdayListAdapter
        initBirthdayPopWindow()

        iv_birthday_back.setOnClickListener {
            finish()
        }

        // This tap has two jobs: in delete mode the title reads "取消" and ends the mode, otherwise
        // it opens the menu. Any open swipe row is closed first.
        tv_birthday_right_title.setOnClickListener {
            closeBirthdaySwipeId()
            if(isDeleting) {
                isDeleting = false
                initDeletingState()
            } else {
                showPopWindow(mBirthdayPopWindow)
            }
        }

        // The isPressed check skips isChecked changes made in code (in initDeletingState and after
        // row taps), so only a real tap on the box selects or clears every row.
        birthday_list_check.setOnCheckedChangeListener { _, isChecked ->


            if (!birthday_list_check.isPressed) return@setOnCheckedChangeListener

            birthday_list_delete_now.isEnabled = isChecked
            birthdays.indices.forEach { index ->

                birthdays[index].isSelected = isChecked

            }

            birthdayListAdapter?.setList(birthdays)

        }

        // Opens AddActivity with a new birthday; unlike the popup's add item, this path does not
        // call LoginChecker.
        RxUtils.doubleClick(ll_birthday_empty, object : RxUtils.OnEvent {
            
            override fun onEventClick() {

                AddActivity.actionStartBirthday(this@BirthdayActivity, 1,
                        Config.createNewBirthday())

            }

        })

        RxUtils.doubleClick(birthday_list_delete_now, object : RxUtils.OnEvent {

            override fun onEventClick() {

                LoginChecker.checkLogin(this@BirthdayActivity) {

                    commonDeleteDialog = CXCommonDeleteDialog(this@BirthdayActivity, "您确定要删除这条生日信息吗？")
                    commonDeleteDialog?.setOnSelectButtonListener(object : CXCommonDeleteDialog.OnSelectButtonListener {

                        override fun sure() {

                            // Walks backwards so that removeAt(i) never shifts rows not yet
                            // visited. With rows 1 and 2 of 0..3 selected, removing 2 and then 1
                            // is correct, whereas a forward pass would skip the row that moves
                            // into index 1.
                            for (i in (birthdays.size -1) downTo 0) {

                                if (birthdays[i].isSelected) {

                                    BirthdayUtils.deleteBirthdayList(birthdays[i])
                                    birthdays.removeAt(i)

                                }

                            }

                            birthdayListAdapter?.setList(birthdays)
                            // If the batch delete emptied the list, initDeletingState ends delete
                            // mode and shows the empty view.
                            initDeletingState()

                        }

                    })

                    commonDeleteDialog?.show()

                }

            }

        })

        birthdayListAdapter?.addChildClickViewIds(R.id.rl_birthday_item, R.id.ll_birthday_edit,
                R.id.ll_birthday_delete)
        birthdayListAdapter?.setOnItemChildClickListener { adapter, view, position ->

            LoginChecker.checkLogin(this@BirthdayActivity) {

                // Closes this row's swipe layout before handling the click, using the same
                // id-string key that selectNsId stores.
                birthdayListAdapter!!.binderHelper!!.closeLayout(birthdays[position].id.toString())

                when (view.id) {

                    R.id.rl_birthday_item, R.id.ll_birthday_edit -> {

                        if (isDeleting) {

                            // Toggles only this row and redraws only its position. Setting the
                            // select-all box here is a change made in code, so its listener
                            // ignores it.
                            birthdays[position].isSelected = !birthdays[position].isSelected
                            birthdayListAdapter?.notifyItemChanged(position)
                            birthday_list_check.isChecked = isCheckAllBirthday()
                            birthday_list_delete_now.isEnabled = isCheckBirthday()

                        } else {

                            AddActivity.actionStartBirthday(this@BirthdayActivity, 1,
                                    birthdays[position])

                        }

                    }
                    // Deletes one row through its swipe menu by removing it from storage and
                    // reloading with setupBirthdays, rather than removing it from the in-memory
                    // list.
                    R.id.ll_birthday_delete -> {
                        commonDeleteDialog = CXCommonDeleteDialog(this@BirthdayActivity, "您确定要删除这条生日信息吗？")
                        commonDeleteDialog?.setOnSelectButtonListener(object : CXCommonDeleteDialog.OnSelectButtonListener {
                            override fun sure() {
                                BirthdayUtils.deleteBirthdayList(birthdays[position])
                                setupBirthdays()
                            }

                        })
                        commonDeleteDialog?.show()
                    }
                }

            }

        }

        birthdayListAdapter?.setSwipeListener(object : CXBirthdayListAdapter.NsSwipeListener {

            override fun selectNsId(id: Int?) {

                // Records which row was swiped open last, for closeBirthdaySwipeId.
                birthdaySwipeId = id.toString()

            }

        })

    }

    override fun initData() {

        // Loads the list for the first time, including the empty-state layout when nothing is
        // saved.
        setupBirthdays()

    }

}
