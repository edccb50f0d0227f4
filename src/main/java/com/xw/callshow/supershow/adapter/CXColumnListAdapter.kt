/*
 * Lists music column entries, each with a title and a singer. A row that is playing shows a
 * playing icon, a background tint and an extra marker. Any other row shows its rank number, and
 * the first three positions get their own colors. A tap on the row's tv_set_ls view passes the
 * bound item to the listener set through setSetListener, and nothing happens if no listener is
 * set.
 */
package com.xw.callshow.supershow.adapter

import android.graphics.Color
import android.text.TextUtils
import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.model.ColumnListBean

import com.chad.library.adapter.base.BaseQuickAdapter


class CXColumnListAdapter : BaseQuickAdapter<ColumnListBean.Data, BaseViewHolder>(R.layout.item_column_list) {

    private var mLinstener: Linstener? = null

    interface Linstener {

        fun onClick(data: ColumnListBean.Data)

    }

    /**
     * Passing null removes the listener, and clicks are then ignored.
     */
    fun setSetListener(linstener: Linstener?) {
        mLinstener = linstener
    }

    override fun convert(holder: BaseViewHolder, item: ColumnListBean.Data) {
        if (!TextUtils.isEmpty(item.title)) {
            holder.setText(R.id.tvTitle, item.title)
        }
        // 歌手
        if (!TextUtils.isEmpty(item.singer)) {
            holder.setText(R.id.iSinger, item.singer)
        }

        // 是否正在播放
        if (item.playing) {
            holder.setGone(R.id.item_num_text, true)
            holder.setVisible(R.id.item_num_play, true)
            holder.setImageResource(R.id.item_num_play, R.drawable.ic_column_playing)
            holder.setBackgroundColor(R.id.playBg, context.resources.getColor(R.color.bg_color))
            holder.setVisible(R.id.item_tx_hh, true)
        } else {
            // Positions 0, 1 and 2 each get a distinct color, and every later position shares a
            // grey.
            when (holder.position) {
                0 -> {
                    holder.setTextColor(R.id.item_num_text, Color.parseColor("#E12F2F"))
                }
                1 -> {
                    holder.setTextColor(R.id.item_num_text, Color.parseColor("#EB5F00"))
                }
                2 -> {
                    holder.setTextColor(R.id.item_num_text, Color.parseColor("#FFD445"))
                }
                else -> {
                    holder.setTextColor(R.id.item_num_text, Color.parseColor("#666666"))
                }
            }
            holder.setGone(R.id.item_num_play, true)
            holder.setVisible(R.id.item_num_text, true)
            // Positions count from zero, so the rank shown is one higher. For example, position 0
            // displays "1".
            holder.setText(R.id.item_num_text, (holder.position + 1).toString())
            holder.setBackgroundColor(R.id.playBg, context.resources.getColor(R.color.transparent))
            holder.setGone(R.id.item_tx_hh, true)
        }

        // findViewById may return null if the layout lacks this view, and the safe call below then
        // skips attaching the listener.
        val tvEdit = holder.itemView.findViewById<TextView>(R.id.tv_set_ls)

        tvEdit?.setOnClickListener { mLinstener?.onClick(item) }
    }

}
