/*
 * Binds commemoration days to swipeable rows. convert fills the texts, computes elapsed and
 * remaining days from the stored year, month and day, applies the shared drag lock and attaches a
 * swipe listener. ViewBinderHelper keeps each row's open state by item id, and the activity's
 * NsSwipeListener learns which row opened.
 */
package com.xw.callshow.supershow.adapter

import android.view.View
import android.widget.CheckBox

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chauthai.swipereveallayout.ViewBinderHelper
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.ui.commemorate.commemoration.bean.CommemorationDay
import com.xw.callshow.supershow.util.CXLunarUtil
import com.xw.callshow.supershow.util.DateUtils

import com.chad.library.adapter.base.BaseQuickAdapter

import java.util.Calendar
import java.util.Date

/**
 * Commemoration day list rows: name, date (lunar with the solar date in brackets when isLunar),
 * days gone by since the date and days to its next anniversary; swiped open, a row shows edit and
 * delete.
 */
class CXCommemorationDayListAdapter : BaseQuickAdapter<CommemorationDay, BaseViewHolder>(R.layout.commemoration_day_item_layout) {

    /**
     * Remembers open or closed state per key, so a recycled layout comes back in the state of the
     * item it now shows.
     */
    private val viewBinderHelper: ViewBinderHelper = ViewBinderHelper()

    private var nsSwipeListener: NsSwipeListener? = null

    /**
     * Read on every bind, so a change shows only on rows bound after it, for example after
     * notifyDataSetChanged.
     */
    private var isLockDrag = false

    init {
        // Only one row can be swiped open at a time.
        viewBinderHelper.setOpenOnlyOne(true)
    }

    fun getBinderHelper(): ViewBinderHelper? {
        return viewBinderHelper
    }

    fun setLockDrag(isLockDrag: Boolean) {
        this.isLockDrag = isLockDrag
    }

    fun setSwipeListener(nsSwipeListener: NsSwipeListener) {
        this.nsSwipeListener = nsSwipeListener
    }

    override fun convert(holder: BaseViewHolder, item: CommemorationDay) {

        // Swipe state is keyed by the item id as text, as the activity closes rows by "" + id.
        viewBinderHelper.bind(holder.getView(R.id.swipe_layout), "${item.id}")

        val cbSelect = holder.getView<CheckBox>(R.id.cb_select)
        // iShowed toggles the check boxes for multi-select; isSelected then sets their state.
        cbSelect.visibility = if (item.iShowed) View.VISIBLE else View.GONE
        cbSelect.isChecked = item.isSelected
        holder.setText(R.id.tv_commemoration_day_name, item.nickName)
        if (item.isLunar) {
            // Months are stored 1-based; the lunar text comes from solarToLunar and is followed by
            // the solar month and day in brackets.
            val lunar = CXLunarUtil.solarToLunar(item.mYear, item.mMonth, item.mDay)
            holder.setText(R.id.tv_commemoration_day_date, "${item.mYear}年${lunar[0]}${lunar[1]} (${item.mMonth}月${item.mDay}日)")
        } else {
            // Worked case: 2020, 5, 1 is shown as "2020年5月1日", without zero padding.
            holder.setText(R.id.tv_commemoration_day_date, "${item.mYear}年${item.mMonth}月${item.mDay}日")
        }

        val date = Calendar.getInstance()
        // clear resets the time to midnight; the month goes in 0-based, so 5 becomes 4.
        date.clear()
        date.set(item.mYear, item.mMonth - 1, item.mDay)
        val already = DateUtils.differentDays(date.time, Date())
        // A difference of 0 shows the anniversary-day text instead of "已经有0天".
        holder.setText(R.id.tv_commemoration_day_already, if (already == 0) "纪念日当天" else "已经有${already}天")

        // The date string is not zero-padded, for example "2020-5-1", for DateUtils.getBirthDay to
        // parse.
        val remaining = DateUtils.getBirthDay("${item.mYear}-${item.mMonth}-${item.mDay}")
        // Anything not above 0, negatives included, shows "今天".
        holder.setText(R.id.tv_commemoration_day_remaining, if (remaining > 0) "$remaining 天后" else "今天")

        val swipeLayout = holder.getView<SwipeRevealLayout>(R.id.swipe_layout)
        swipeLayout.setLockDrag(isLockDrag)
        // Replaced on every bind so that a recycled layout reports the item it now shows.
        swipeLayout.setSwipeListener(object : SwipeRevealLayout.SwipeListener {
            override fun onOpened(view: SwipeRevealLayout?) {
                // Passes the id of the item bound most recently, which may be null.
                nsSwipeListener?.selectNsId(item.id)
            }

            override fun onClosed(view: SwipeRevealLayout?) {
            }

            override fun onSlide(view: SwipeRevealLayout?, slideOffset: Float) {
            }
        })
    }

    /**
     * Implemented by the list's screen to track the row that was swiped open.
     */
    interface NsSwipeListener {

        fun selectNsId(id: Int?)
    }
}
