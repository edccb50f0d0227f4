/*
 * Binds birthday entries into swipe-to-reveal rows. Each row shows the date, as solar or lunar and
 * with or without the year, along with a tip line and a days-remaining line. ViewBinderHelper keys
 * each row's open state by the item id. Opening a row reports that id to the listener set through
 * setSwipeListener. The drag lock is applied on every bind, so a change takes effect only on rows
 * that are bound again.
 */
package com.xw.callshow.supershow.adapter

import android.view.View
import android.widget.CheckBox

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.ui.commemorate.birthday.bean.Birthday
import com.xw.callshow.supershow.util.CXLunarUtil
import com.xw.callshow.supershow.util.DateUtils

import com.chad.library.adapter.base.BaseQuickAdapter

import com.chauthai.swipereveallayout.ViewBinderHelper

class CXBirthdayListAdapter : BaseQuickAdapter<Birthday, BaseViewHolder>(R.layout.birthday_item_layout) {

    var binderHelper: ViewBinderHelper?

    private var nsSwipeListener: NsSwipeListener? = null

    private var isLockDrag = false

     /**
      * Open-only-one mode closes any other open row when a new one is opened.
      */
     init {
        binderHelper = ViewBinderHelper()
        binderHelper!!.setOpenOnlyOne(true)
    }

    /**
     * This stores the flag only. Rows pick it up the next time convert runs for them.
     */
    fun setLockDrag(isLockDrag: Boolean) {
        this.isLockDrag = isLockDrag
    }

    fun setSwipeListener(nsSwipeListener: NsSwipeListener) {
        this.nsSwipeListener = nsSwipeListener
    }


    override fun convert(holder: BaseViewHolder, item: Birthday) {

        // Binding by item id keeps each row's open or closed state attached to its item even when
        // views are recycled.
        binderHelper!!.bind(holder.getView(R.id.swipe_layout), "${item.id}")

        val cbSelect = holder.getView<CheckBox>(R.id.cb_select)
        cbSelect.visibility  = if (item.iShowed) View.VISIBLE else View.GONE
        cbSelect.isChecked   = item.isSelected
        holder.setText(R.id.tv_nick_name, item.nickName)
        // When isGoneYear is set, the year is left out of the date, and the tip uses only the
        // month-and-day result. Otherwise, the tip joins the year-based result and the
        // month-and-day result with a full-width comma.
        if (item.isGoneYear) {
            if (item.isLunar) {
                // The first two elements of the lunar result come before the solar month and day,
                // which are shown in brackets.
                val lunar = CXLunarUtil.solarToLunar(item.mYear, item.mMonth, item.mDay)
                holder.setText(R.id.tv_birthday, "${lunar[0]}${lunar[1]} (${item.mMonth}月${item.mDay}日)")
            } else {
                holder.setText(R.id.tv_birthday, "${item.mMonth}月${item.mDay}日")
            }
            holder.setText(R.id.tv_tip, DateUtils.star(item.mMonth,item.mDay) )
        } else {
            if (item.isLunar) {
                val lunar = CXLunarUtil.solarToLunar(item.mYear, item.mMonth, item.mDay)
                holder.setText(R.id.tv_birthday, "${item.mYear}年${lunar[0]}${lunar[1]} (${item.mMonth}月${item.mDay}日)")
            } else {
                holder.setText(R.id.tv_birthday, "${item.mYear}年${item.mMonth}月${item.mDay}日")
            }
            val tip = DateUtils.chineseZodiac(item.mYear) + "，" + DateUtils.star(item.mMonth,item.mDay)
            holder.setText(R.id.tv_tip, tip)
        }

        val birthDay = DateUtils.getBirthDay("${item.mYear}-${item.mMonth}-${item.mDay}")
        // Any positive count is shown as the number of days to go. Zero or a negative count falls
        // through to the same-day text.
        val sTips = if (birthDay > 0) {
            "$birthDay 天后"
        } else {
            "今天出生"
        }
        holder.setText(R.id.tv_enter_tips, sTips)


        val swipeLayout = holder.getView<SwipeRevealLayout>(R.id.swipe_layout)
        swipeLayout.setLockDrag(isLockDrag)
        // A new listener replaces the old one on every bind, so the id that is reported always
        // belongs to the item currently in this row.
        swipeLayout.setSwipeListener(object : SwipeRevealLayout.SwipeListener {
            override fun onOpened(view: SwipeRevealLayout?) {
                nsSwipeListener?.selectNsId(item.id)
            }

            override fun onClosed(view: SwipeRevealLayout?) {
            }

            override fun onSlide(view: SwipeRevealLayout?, slideOffset: Float) {

            }
        })

    }
    interface NsSwipeListener {

        fun selectNsId(id: Int?)
    }
}
