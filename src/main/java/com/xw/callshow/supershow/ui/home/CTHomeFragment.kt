/*
 * Shows a home screen with a horizontal strip of video categories above a paged two-column video
 * grid. initView sets up the adapters, buttons and pull-to-refresh, then initData checks the
 * network, and getData fetches the categories, flattens one entry's nested list into the strip,
 * selects the first category and calls getDataList for page 0. Category taps, refresh and
 * load-more change the shared subId and from fields, then go through toRefreshGetData to
 * getDataList, which fills or extends videoList. Both loads run as main-thread coroutines kept in
 * categoryJob and videoListJob, so onDestroyView can cancel them, and some failures swap the
 * content for the retry panel.
 */
package com.xw.callshow.supershow.ui.home

import android.Manifest
import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.tbruyelle.rxpermissions2.RxPermissions
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.adapter.VideoCTListAdapter
import com.xw.callshow.supershow.adapter.VideoCTSubAdapter
import com.xw.callshow.supershow.api.CXCoomonCXRetrofitClient
import com.xw.callshow.supershow.dialog.CXPermissionWarningDialog
import com.xw.callshow.supershow.model.MessageWrap
import com.xw.callshow.supershow.model.VideoListBean
import com.xw.callshow.supershow.model.VideoSubBean
import com.xw.callshow.supershow.phonecall.LocalVideoListCXActivity
import com.xw.callshow.supershow.phonecall.VideoListCXActivity
import com.xw.callshow.supershow.ui.base.BaseCXFragment
import com.xw.callshow.supershow.ui.mine.MineSettingCXActivity
import com.xw.callshow.supershow.util.LogUtils
import com.xw.callshow.supershow.util.RxUtils
import com.xw.callshow.supershow.util.StatusBarUtil
import com.xw.callshow.supershow.util.isInternetAvailable
import java.util.HashMap
import java.util.UUID
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.support.v4.startActivity

class CTHomeFragment : BaseCXFragment() {
    /**
     * Held so that onDestroyView can cancel the category request, because the coroutine scope is
     * created on the spot and is not tied to the fragment's lifecycle.
     */
    private var categoryJob: Job? = null
    /**
     * The running list request: getDataList cancels it before starting another, and onDestroyView
     * cancels it along with the view.
     */
    private var videoListJob: Job? = null
    var videoCTSubAdapter: VideoCTSubAdapter? = null
    var videoCTListAdapter: VideoCTListAdapter? = null
    /**
     * Id of the selected category, sent as "id" by getDataList, which asserts it non-null, so
     * getData must set it before any list load runs.
     */
    var subId: String? = null
    /**
     * Categories shown in the horizontal strip; the selected flag on each item marks the
     * highlighted one.
     */
    var videoSub = mutableListOf<VideoSubBean.DataDTO.ColsDTO>()
    /**
     * Videos loaded so far for the current category, across all pages; on a tap the same list is
     * handed to the player screen.
     */
    var videoList = mutableListOf<VideoListBean.DataDTO>()
    /**
     * Page index sent as "px": 0 for the first page, raised by one on each load-more and lowered
     * again when that load fails, so a failure at page 2 leaves it at 1 and the next load-more
     * asks for 2 again.
     */
    var from = 0

    /**
     * Asks for both storage permissions at once; the request emits a single true only when every
     * requested permission is granted, which opens the local video list, and false otherwise,
     * which shows the warning dialog.
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        RxPermissions(this)
            .request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .subscribe { permission ->
                if (permission) {
                    startActivity<LocalVideoListCXActivity>()
                } else {
                    CXPermissionWarningDialog(requireActivity()).show()
                }
            }
    }

    private fun getData() {
        categoryJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                // Query for the category request; "tc" is a 32-character hex token taken from a
                // random UUID with its dashes removed, so each request carries a different value.
                val hashMap = HashMap<String, Any>()
                hashMap["a"] = "d0b23f78c27e9078"
                hashMap["id"] = "318633"
                hashMap["px"] = 0
                hashMap["ps"] = 20
                hashMap["tc"] = UUID.randomUUID().toString().replace("-", "")
                var subBean = CXCoomonCXRetrofitClient(CXCoomonCXRetrofitClient.TYPE_CONTENT).service
                    .getVideoSub(hashMap)
                val cols = subBean.data?.cols
                // A reply without a cols list leaves the strip untouched and does not show the
                // retry panel.
                if (cols != null) {
                    // Flattens one level: the entry with that id is removed from the top row and
                    // its own children are appended after the rest, so [A, B, C], with B the
                    // matching entry holding [X, Y], becomes [A, C, X, Y]. If no entry matches,
                    // [0] throws, and if its children are null the !! throws; either way the catch
                    // shows the retry panel.
                    val videoSubData = cols.filter { it.id != "318629" }
                    var vipSubData =
                        cols.filter { it.id == "318629" }[0].cols!!
                    // 重试 loads the categories again into a new list: handed the same list again,
                    // setNewInstance would not redraw the strip.
                    this@CTHomeFragment.videoSub = mutableListOf()
                    this@CTHomeFragment.videoSub.addAll(videoSubData)
                    // The "美女" category is left out of the nested list
                    for (dto in vipSubData) {
                        if (dto.name == "美女") {
                            vipSubData = vipSubData.minus(dto)
                        }
                    }
                    this@CTHomeFragment.videoSub.addAll(vipSubData)
                    // If the combined list is empty this index throws and the catch shows the
                    // retry panel.
                    this@CTHomeFragment.videoSub[0].selected = true
                    subId = this@CTHomeFragment.videoSub[0].id
                    // Like a category tap, the first category starts again from page 0, and any
                    // pending load-more is closed first.
                    from = 0
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        ?.finishLoadMore()
                    LogUtils.d("subid " + subId)
                    videoCTSubAdapter?.setNewInstance(this@CTHomeFragment.videoSub)
                    getDataList()

                    // A tap moves the selection, restarts at page 0 and reloads only the grid,
                    // leaving the strip as it is.
                    videoCTSubAdapter?.setOnItemClickListener { adapter, view, position ->
                        subId = this@CTHomeFragment.videoSub[position].id
                        // Every item whose id equals the tapped id is selected and all others are
                        // cleared; notifyDataSetChanged below redraws the highlight.
                        this@CTHomeFragment.videoSub.forEach { it.selected = it.id == subId }
                        LogUtils.d("subid click " + subId)
                        from = 0
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            ?.finishLoadMore()
                        toRefreshGetData()
                        videoCTSubAdapter?.notifyDataSetChanged()
                    }
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                // Without categories the screen would stay blank, so any failure (a timeout, a
                // server or parse error, the expected entry missing) shows the retry panel.
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility =
                    View.VISIBLE
            }
        }
    }

    internal fun getDataList() {
        // A request still running for another category or page is dropped, so it cannot land last.
        videoListJob?.cancel()
        videoListJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val hashMap = HashMap<String, Any>()
                hashMap["a"] = "d0b23f78c27e9078"
                hashMap["id"] = subId!!
                hashMap["px"] = from
                hashMap["ps"] = 20
                hashMap["tc"] = UUID.randomUUID().toString().replace("-", "")
                val data = CXCoomonCXRetrofitClient(CXCoomonCXRetrofitClient.TYPE_CONTENT).service
                    .getVideoList(hashMap)
                // Closes whichever indicator started this load: pull-to-refresh for page 0,
                // load-more otherwise. This runs before the null check, so an empty reply still
                // stops the spinner.
                if (from == 0) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        ?.finishRefresh()
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        ?.finishLoadMore()
                }
                val items = data.data ?: return@launch
                // A page shorter than 10 items is taken as the last one and load-more is switched
                // off; a 7-item page disables it, a 20-item page enables it again.
                if (items.size < 10) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        ?.setEnableLoadMore(false)
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        ?.setEnableLoadMore(true)
                }
                if (from == 0) {
                    videoList = mutableListOf()
                    // The first eight entries of the first page are not shown
                    items.forEachIndexed { index, item ->
                        if (index > 7) {
                            videoList.add(item)
                        }
                    }
                    // A 20-item first page therefore shows 12 videos, indices 8 to 19. The grid
                    // jumps back to the top because it now holds another category or a refreshed
                    // first page.
                    videoCTListAdapter?.setNewInstance(videoList)
                    requireView().findViewById<RecyclerView>(R.id.rcv_video).scrollToPosition(0)
                } else {
                    // Later pages are appended whole to the accumulated list.
                    videoList.addAll(items)
                    videoCTListAdapter?.setList(videoList)
                }

                // The player screen receives the whole accumulated list, the tapped position, the
                // category id and the current page index.
                videoCTListAdapter!!.setOnItemClickListener { adapter, view, position ->
                    VideoListCXActivity.start(activity!!, videoList, position, subId, from)
                }
            } catch (e: Exception) {
                // A cancelled job (the view is gone or a newer request replaced it) touches nothing.
                if (e is CancellationException) throw e
                if (from == 0) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        ?.finishRefresh()
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        ?.finishLoadMore()
                }
                // A failed load-more asks for the same page again next time.
                if (from > 0) from -= 1
                // Only timeouts and TLS handshake failures swap the grid for the retry panel;
                // other errors keep the list already shown.
                if (e is SocketTimeoutException || e is SSLHandshakeException) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility =
                        View.VISIBLE
                }
            }
        }
    }

    /**
     * Full load of categories and the first page, guarded by a connectivity check. isClick is true
     * only from the retry button, so the offline toast appears for that tap but not when the
     * screen first opens.
     */
    private fun toGetData(isClick: Boolean = false) {
        if (isInternetAvailable()) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            getData()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            if (isClick) {
                Toast.makeText(activity, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Reloads only the grid for the current subId and from, with the same connectivity check, and
     * keeps the category strip; category taps, pull-to-refresh and load-more all come through
     * here.
     */
    internal fun toRefreshGetData() {
        if (isInternetAvailable()) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            getDataList()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
        }
    }

    /**
     * Starts the first load without the offline toast.
     */
    override fun initData() {
        toGetData()
    }

    override fun initView() {
        // Emptied so a recreated view does not begin with categories held by the fragment from an
        // earlier view.
        videoSub.clear()
        // Paired with the unregister in onDestroyView; EventBus throws when the same subscriber
        // registers twice, so the two calls must stay balanced.
        EventBus.getDefault().register(this)
        StatusBarUtil.setPaddingSmart(requireActivity(), requireView().findViewById<LinearLayout>(R.id.rl_home_top))
        StatusBarUtil.darkMode(requireActivity(), true)

        // Categories scroll sideways in one row, and the videos below sit in a two-column vertical
        // grid.
        requireView().findViewById<RecyclerView>(R.id.rcv_sub).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        videoCTSubAdapter = VideoCTSubAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcv_sub).adapter = videoCTSubAdapter

        requireView().findViewById<RecyclerView>(R.id.rcv_video).layoutManager =
            GridLayoutManager(requireContext(), 2, GridLayoutManager.VERTICAL, false)
        videoCTListAdapter = VideoCTListAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcv_video).adapter = videoCTListAdapter


        val tvTryAgain = requireView().findViewById<TextView>(R.id.tv_try_again)
        // The retry button repeats the full category load and shows a toast if the device is still
        // offline.
        RxUtils.doubleClick(tvTryAgain, object : RxUtils.OnEvent {
            override fun onEventClick() {
                toGetData(true)
            }
        })

        RxUtils.doubleClick(requireView().findViewById<ImageView>(R.id.iv_home_set), object : RxUtils.OnEvent {
            override fun onEventClick() {
                startActivity<MineSettingCXActivity>()
            }
        })

        // Local videos open only after the storage permission check.
        RxUtils.doubleClick(requireView().findViewById<TextView>(R.id.tv_local_video), object : RxUtils.OnEvent {
            override fun onEventClick() {
                checkAndRequestPermission()
            }
        })

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.apply {
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                // Pull-to-refresh reloads page 0 of the current category.
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    from = 0
                    toRefreshGetData()
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // Load-more asks for the next page; the failure path in getDataList undoes
                    // this increment.
                    from += 1
                    toRefreshGetData()
                }
            })
        }
    }

    override fun setLayoutResId() = R.layout.cx_fragment_home

    /**
     * Both jobs run in a scope not bound to the fragment, so they are cancelled here; otherwise a
     * late reply would call requireView after the view is gone, which throws.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        categoryJob?.cancel()
        videoListJob?.cancel()
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageWrap) {
        // Only the "setCallPhone" message is acted on: it redraws the grid from the list already
        // held, without reloading.
        if (event.message == "setCallPhone") {
            LogUtils.d("update list " + event.message)
            videoCTListAdapter?.notifyDataSetChanged()
        }
    }
}
