/*
 * Runs when a hot-word tag is tapped. The word at index of rmSearchBean.data goes into
 * searchContent and the search box, is stored in the history, and the history list is redrawn
 * newest first. It then marks the search as a tag search, pauses playback and calls
 * toRefreshSearchData. Every step works on the fragment reached through loader.
 */
package com.xw.callshow.supershow.ui.ring

import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.model.RmSearchBean
import java.util.Collections

/**
 * Handles a tap on hot word index. It fills the search box, records the term, refreshes the
 * history list and reruns the search.
 */
internal class HotWordClickAction(
    private val loader: RmssListLoader,
    private val rmSearchBean: RmSearchBean,
    private val index: Int
) :
    Function1<TextView, Unit> {
    override fun invoke(view: TextView) {
        loader.fragment.toHideSoft()
        // searchContent is set before toRefreshSearchData, which sends it to the server as kw.
        loader.fragment.searchContent = rmSearchBean.data!![index]
        loader.fragment.requireView().findViewById<EditText>(R.id.ring_r).setText(
            Editable.Factory.getInstance().newEditable(
                rmSearchBean.data!![index]
            )
        )
        // The word is stored first, so the list read back holds it at its newest end.
        loader.fragment.searchHiUtils!!.insertHistory(rmSearchBean.data!![index])
        val historyList = loader.fragment.searchHiUtils!!.historyList
        if (historyList.size <= 0) {
            loader.fragment.requireView().findViewById<LinearLayout>(R.id.ll_no_search_history)
                .visibility = View.GONE
        } else {
            loader.fragment.requireView().findViewById<LinearLayout>(R.id.ll_no_search_history)
                .visibility = View.VISIBLE

            // Reverses historyList in place, so the adapter shows entries in the opposite order
            // from the one it was returned in.
            Collections.reverse(historyList)
            loader.fragment.searchMPHistoryAdapter?.setNewInstance(historyList)
            loader.fragment.searchMPHistoryAdapter?.notifyDataSetChanged()
            loader.fragment.requireView().findViewById<RecyclerView>(R.id.re_ring_ssls).adapter =
                loader.fragment.searchMPHistoryAdapter
        }
        // This literal equals STATUS_FLOW, so toRefreshSearchData attaches the cover list,
        // CXRingListAdapter, and getSearchData fills it.
        loader.fragment.status = "flow"
        // Playback is paused before the new search results load.
        if (loader.fragment.isPlaying)
            loader.fragment.pause()
        loader.fragment.toRefreshSearchData()
    }
}
