/*
 * Loads one page of column audio entries for a RingCXFragment, stops the refresh layout's matching
 * spinner, and merges the page into the fragment's columnList. The value of from picks between a
 * first-page reload (0) and appending a later page, and a page size of 20 decides whether
 * load-more stays on. Row clicks toggle playback through the fragment's isPlaying and mPosition
 * state.
 */
package com.xw.callshow.supershow.ui.ring

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.adapter.CXColumnListAdapter
import com.xw.callshow.supershow.api.CXCoomonCXRetrofitClient
import com.xw.callshow.supershow.model.ColumnListBean
import java.util.UUID
import kotlinx.coroutines.CancellationException

internal suspend fun RingCXFragment.loadColumnList() {
    try {
        val map = HashMap<String, Any>()
        map["a"] = "YOUR_APP_ID"
        map["id"] = subId!!
        map["px"] = from
        map["ps"] = 20
        // tc gets a fresh 32-character hex token on every call: the random UUID with its dashes
        // removed.
        map["tc"] = UUID.randomUUID().toString().replace("-", "")
        val listBean = CXCoomonCXRetrofitClient(CXCoomonCXRetrofitClient.TYPE_CONTENT).service.getColumnList(map)

        // The spinner stopped must match what started the load: refresh for from 0, load-more
        // otherwise.
        if (from == 0)
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        else requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()

        // With null data, the function returns after stopping the spinner and leaves the list and
        // listeners unchanged.
        val data = listBean.data ?: return
        // A short page means nothing is left to fetch, so a page of 13 entries turns load-more
        // off.
        if (data.size < 20) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
        }else{
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
        }
        if (from == 0) {
            // A fresh list makes a refresh replace the old entries instead of adding to them.
            columnList = ArrayList()
            // the first eight entries of the first page are left out
            data.forEachIndexed { index, listData ->
                if (index > 7)
                    columnList.add(listData)
            }
            columnMPListAdapter?.setNewInstance(columnList)
        } else {
            // Later pages are appended whole, with no entries skipped.
            columnList.addAll(data)
            columnMPListAdapter?.setList(columnList)
        }

        // Listeners are set again after every load that returns data.
        columnMPListAdapter!!.setOnItemClickListener { adapter, view, position ->
            if (isPlaying && mPosition == position) {
                pause()
                for (data in columnList) {
                    data.playing = false
                }
                columnMPListAdapter?.notifyDataSetChanged()
            } else {
                type = RingCXFragment.TYPE_COLUMN
                play(columnList[position].audiourl)

                for (data in columnList) {
                    data.playing = (data.id == columnList[position].id)
                }
                columnMPListAdapter?.notifyDataSetChanged()
            }
            mPosition = position
        }
        columnMPListAdapter!!.setSetListener(object : CXColumnListAdapter.Linstener {
            override fun onClick(bean: ColumnListBean.Data) {
                mAudioBean = bean
                checkAndRequestPermission()
            }
        })
    } catch (e: Exception) {
        // Cancelled when the view is destroyed: requireView() would throw, so nothing is touched.
        if (e is CancellationException) throw e
        // A failed load stops the same spinner before toException handles the error.
        if (from == 0)
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        else requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
        toException(e)
    }
}
