/*
 * Binds each search-history word to one row of item_ring_search_history by writing it into
 * tv_history; whoever sets the adapter's data decides the order.
 */
package com.xw.callshow.supershow.ui.ring

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xw.callshow.supershow.R

/**
 * One row per search-history word.
 */
class CXSearchHistoryAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_ring_search_history) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_history, item)
    }
}
