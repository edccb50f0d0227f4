/*
 * Binds one category label, colouring it by the item's selected flag; the fragment that owns the
 * items changes selection and refreshes.
 */
package com.xw.callshow.supershow.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.model.VideoSubBean

/**
 * One category of the home strip. The selected category (ColsDTO.selected, kept by CTHomeFragment)
 * is drawn in the accent colour.
 */
class VideoCTSubAdapter :
    BaseQuickAdapter<VideoSubBean.DataDTO.ColsDTO, BaseViewHolder>(R.layout.item_video_sub) {

    override fun convert(holder: BaseViewHolder, item: VideoSubBean.DataDTO.ColsDTO) {
        holder.setText(R.id.tv_sub_name, item.name)
        // Both branches set both colours because rows are recycled; otherwise a reused view keeps
        // the accent of a previously selected category.
        if (item.selected) {
            holder.setBackgroundColor(R.id.tv_sub_name, ContextCompat.getColor(context, R.color.home_accent))
            holder.setTextColor(R.id.tv_sub_name, ContextCompat.getColor(context, R.color.home_white))
        } else {
            holder.setBackgroundColor(R.id.tv_sub_name, ContextCompat.getColor(context, R.color.home_grey_bg))
            holder.setTextColor(R.id.tv_sub_name, ContextCompat.getColor(context, R.color.home_text_main))
        }
    }
}
