/*
 * Binds one video cell, loading its cover with Glide. It reads the saved call-show URL from MMKV
 * on each bind, so refreshing the list is enough to move the in-use mark.
 */
package com.xw.callshow.supershow.adapter

import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.model.VideoListBean
import com.xw.callshow.supershow.phonecall.VideoListCXActivity
import com.xw.callshow.supershow.util.MmkvUtil

/**
 * One cell of the two-column video grid: cover and title. The video kept as the call show (see
 * VideoListCXActivity.CALL_SHOW_VIDEO_URL) carries the 使用中 mark, so a notifyDataSetChanged after
 * MessageWrap("setCallPhone") moves the mark.
 */
class VideoCTListAdapter :
    BaseQuickAdapter<VideoListBean.DataDTO, BaseViewHolder>(R.layout.item_video_list) {

    override fun convert(holder: BaseViewHolder, item: VideoListBean.DataDTO) {
        holder.setText(R.id.tv_video_title, item.title)

        val cover = holder.getView<ImageView>(R.id.iv_video_cover)
        // Clearing cancels any load still pending on a recycled view and empties it, so no other
        // video's cover lingers.
        if (!TextUtils.isEmpty(item.imgurl)) {
            Glide.with(cover).load(item.imgurl).centerCrop().into(cover)
        } else {
            Glide.with(cover).clear(cover)
        }

        // Read on every bind instead of being cached.
        val chosen = MmkvUtil.getString(VideoListCXActivity.CALL_SHOW_VIDEO_URL)
        // An empty videourl always hides the mark, even when the saved value is empty too.
        holder.setGone(R.id.tv_video_using, TextUtils.isEmpty(item.videourl) || item.videourl != chosen)
    }
}
