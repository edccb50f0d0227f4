/*
 * Binds ring rows with title, singer, a rounded cover and a play/pause control. The control
 * switches on each item's playing flag. BaseQuickAdapter calls convert once per bound row, and
 * convert wires both row buttons to the one listener set through setButtonListener. Clicks do
 * nothing until a listener is set, and they reach whichever listener is current at click time.
 */
package com.xw.callshow.supershow.adapter

import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.squareup.picasso.Picasso
import com.toolkit.common.core.image.RoundTransform
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.model.ColumnListBean

/**
 * Each row uses ring_list_item and shows one ColumnListBean.Data.
 */
class CXRingListAdapter : BaseQuickAdapter<ColumnListBean.Data, BaseViewHolder>(R.layout.ring_list_item) {


    /**
     * Callbacks for the row's play area and its set button.
     */
    interface Linstener {
        fun onPlay(position: Int, item: ColumnListBean.Data)
        fun onSet(item: ColumnListBean.Data)
    }

    /**
     * Read when a click happens, not at bind time, so replacing it affects rows that are already
     * bound.
     */
    private var mLinstener: Linstener? = null

    fun setButtonListener(linstener: Linstener?) {
        this.mLinstener = linstener
    }


    /**
     * Title and singer are written only when the item has a non-empty value for them.
     */
    override fun convert(holder: BaseViewHolder, item: ColumnListBean.Data) {
        if (!TextUtils.isEmpty(item.title)) {
            holder.setText(R.id.tv_title, item.title)
        }
        if (!TextUtils.isEmpty(item.singer)) {
            holder.setText(R.id.tv_singer, item.singer)
        }

        //封面
        val imageView = holder.getView<ImageView>(R.id.iv_cover)
        if (!TextUtils.isEmpty(item.imgurl)) {
            // The cover is loaded asynchronously with a 12-radius rounded transform.
            Picasso.get().load(item.imgurl).transform(RoundTransform(12)).into(imageView)
        } else {
            // A recycled row drops the cover (and any pending load) of the item it showed before.
            Picasso.get().cancelRequest(imageView)
            imageView.setImageDrawable(null)
        }

        // A playing row shows the ic_play icon with the "暂停" label. Any other row shows
        // icon_pause_cx with "播放", so the label names the action a tap would take.
        if (item.playing) {
            holder.setImageResource(R.id.iv_play_status, R.mipmap.ic_play)
            holder.setText(R.id.tv_play_pause, "暂停")
        } else {
            holder.setImageResource(R.id.iv_play_status, R.mipmap.icon_pause_cx)
            holder.setText(R.id.tv_play_pause, "播放")
        }
        //播放
        holder.itemView.findViewById<LinearLayout>(R.id.ll_play)?.setOnClickListener {
            if (mLinstener != null) {
                // The position is read from the holder when the click happens, so it follows rows
                // that moved after binding.
                mLinstener?.onPlay(holder.adapterPosition, item)
            }
        }

        holder.itemView.findViewById<TextView>(R.id.tv_set)?.setOnClickListener {
            if (mLinstener != null) {
                // The set button passes only the item, without a position.
                mLinstener?.onSet(item)
            }
        }
    }

}
