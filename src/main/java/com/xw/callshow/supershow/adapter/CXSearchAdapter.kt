/*
 * Binds search results as a ranked list of ColumnListBean.Data. A playing item is highlighted, and
 * every other item shows its 1-based rank colored by position. The row's tv_set_ls view forwards
 * the item to the listener set through setSetListener, and a click does nothing while no listener
 * is set.
 */
package com.xw.callshow.supershow.adapter

import android.graphics.Color
import android.text.TextUtils
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.model.ColumnListBean

class CXSearchAdapter : BaseQuickAdapter<ColumnListBean.Data, BaseViewHolder>(R.layout.cx_search_item) {
    interface Linstener {

        fun onClick(item: ColumnListBean.Data)
    }

    private var mLinstener: Linstener? = null

    /**
     * Replaces any earlier listener. Bound rows look it up at click time, so they pick up the new
     * one.
     */
    fun setSetListener(linstener: Linstener?) {
        this.mLinstener = linstener
    }


    override fun convert(holder: BaseViewHolder, item: ColumnListBean.Data) {
        // Name and description are written only when title and singer are non-empty.
        if (!TextUtils.isEmpty(item.title)) {
            holder.setText(R.id.tv_name, item.title)
        }

        if (!TextUtils.isEmpty(item.singer)) {
            holder.setText(R.id.tv_desc, item.singer)
        }

        // A playing row hides its rank number and shows the play icon, the playing label and the
        // cx_grey6 background.
        if (item.playing) {
            holder.setGone(R.id.tv_position, true)
            holder.setVisible(R.id.iv_play_red, true)
            holder.setImageResource(R.id.iv_play_red, R.mipmap.ic_play)
            holder.setBackgroundColor(R.id.ll_bg, context.resources.getColor(R.color.cx_grey6))
            holder.setVisible(R.id.tv_playing_cx, true)
        } else {
            // The first three positions each get their own rank color, and all later positions
            // share a fourth.
            if (holder.position == 0) {
                holder.setTextColor(R.id.tv_position, Color.parseColor("#E12F2F"))
            } else if (holder.position == 1) {
                holder.setTextColor(R.id.tv_position, Color.parseColor("#EB5F00"))
            } else if (holder.position == 2) {
                holder.setTextColor(R.id.tv_position, Color.parseColor("#FFD445"))
            } else {
                holder.setTextColor(R.id.tv_position, Color.parseColor("#666666"))
            }
            holder.setGone(R.id.iv_play_red, true)
            holder.setVisible(R.id.tv_position, true)
            // The rank is position + 1, so the top row reads "1".
            holder.setText(R.id.tv_position, "" + (holder.position + 1))
            // Non-playing rows reset the background to transparent, clearing a highlight left by a
            // recycled playing row.
            holder.setBackgroundColor(R.id.ll_bg, context.resources.getColor(R.color.transparent))
            holder.setGone(R.id.tv_playing_cx, true)
        }


        holder.itemView.findViewById<TextView>(R.id.tv_set_ls)?.setOnClickListener {
            if (mLinstener != null) {
                // Forwards only the item, with no position.
                mLinstener?.onClick(item)
            }
        }
    }


}
