/*
 * Fetches the hot search words from the content server and fills gl_ring_rmss with one inflated
 * tag per word, each wired to a HotWordClickAction. load is a suspend function that runs in the
 * fragment's hotJob coroutine on the main dispatcher, so its view work is on the main thread and
 * it is cancelled in onDestroyView. The loader holds only the fragment, which HotWordClickAction
 * reaches through it.
 */
package com.xw.callshow.supershow.ui.ring

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.api.CXCoomonCXRetrofitClient
import com.xw.callshow.supershow.util.LogUtils
import java.util.UUID

/**
 * Loads the hot search words (热门搜索) of the ring tab and shows one tag per word; a tap on tag i
 * runs HotWordClickAction for word i.
 */
class RmssListLoader(val fragment: RingCXFragment) {

    suspend fun load() {
        try {
            val map = HashMap<String, Any>()
            map["a"] = RingCXFragment.APP_KEY
            map["tc"] = UUID.randomUUID().toString().replace("-", "")
            val rmSearchBean = CXCoomonCXRetrofitClient(CXCoomonCXRetrofitClient.TYPE_CONTENT).service.getHotSearch(map)
            val words = rmSearchBean.data ?: return

            val container = fragment.requireView().findViewById<ViewGroup>(R.id.gl_ring_rmss)
            // Old tags are removed so that a second load does not add a second set.
            container.removeAllViews()
            for (i in words.indices) {
                val tag = LayoutInflater.from(fragment.requireContext())
                    .inflate(R.layout.item_ring_rmss_tag, container, false) as TextView
                tag.text = words[i]
                // Each action keeps the whole bean and its index, and it reads the word from data
                // when the tag is tapped.
                val action = HotWordClickAction(this, rmSearchBean, i)
                tag.setOnClickListener { action(tag) }
                container.addView(tag)
            }
        } catch (e: Exception) {
            // Without hot words the search panel shows the history alone.
            LogUtils.e("hot search words: $e")
        }
    }
}
