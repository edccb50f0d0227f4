package com.xw.callshow.supershow.ui.ring

import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.model.RmSearchBean
import kotlin.jvm.internal.Ref
import java.util.Collections

/**
 * Handles a tap on history entry i. It fills the search box, records the term, refreshes the
 * history list and reruns the search.
 */
internal class SearchHistoryClickAction(
    private val loader: RmssListLoader,
    private val rmSearchBean: Ref.ObjectRef<RmSearchBean>,
    private val i: Int
) :
    Function1<TextView, Unit> {
    override fun invoke(view: TextView) {
        loader.fragment.toHideSoft()
        loader.fragment.searchContent = rmSearchBean.element.data!![i]
        loader.fragment.requireView().findViewById<EditText>(R.id.ring_r).setText(
            Editable.Factory.getInstance().newEditable(
                rmSearchBean.element.data!![i]
            )
        )
        loader.fragment.searchHiUtils!!.insertHistory(rmSearchBean.element.data!![i])
        val historyList: List<String> = loader.fragment.searchHiUtils!!.historyList
        if (historyList.size <= 0) {
            loader.fragment.requireView().findViewById<LinearLayout>(R.id.ll_no_search_history)
                .visibility = View.GONE
        } else {
            loader.fragment.requireView().findViewById<LinearLayout>(R.id.ll_no_search_history)
                .visibility = View.VISIBLE

            // Reverses historyList in place, so the adapter shows entries in the opposite order
            // from the one it was returned in.
            Collections.reverse(historyList)
            loader.fragment.searchMPHistoryAdapter?.setNewInstance(historyList as MutableList<String>)
            loader.fragment.searchMPHistoryAdapter?.notifyDataSetChanged()
            loader.fragment.requireView().findViewById<RecyclerView>(R.id.re_ring_ssls).adapter =
                loader.fragment.searchMPHistoryAdapter
        }
        loader.fragment.status = "flow"
        // Playback is paused before the new search results load.
        if (loader.fragment.isPlaying)
            loader.fragment.pause()
        loader.fragment.toRefreshSearchData()
    }
}
