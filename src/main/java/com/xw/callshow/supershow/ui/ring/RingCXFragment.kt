/*
 * Runs the ring tab: it pages through one ring column, searches the content server by keyword,
 * plays one row at a time through a single reused MediaPlayer and sets a row as the default
 * ringtone. initView wires the lists, the refresh layouts and the search box. initData then loads
 * the history, the hot words through RmssListLoader and the first column page. Searches pass
 * through toRefreshSearchData and getSearchData, which pick the adapter from status, while type
 * and mPosition tie the playing row to its list. Setting a ringtone goes from the permission check
 * to the download, then to the media-store entry, then to the system default.
 */
package com.xw.callshow.supershow.ui.ring

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callshow.media.download.cache.util.DownloadInfo
import callshow.media.download.cache.util.DownloadListener
import callshow.media.download.cache.util.MediaCacheUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.tbruyelle.rxpermissions2.RxPermissions
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.adapter.CXColumnListAdapter
import com.xw.callshow.supershow.adapter.CXRingListAdapter
import com.xw.callshow.supershow.adapter.CXSearchAdapter
import com.xw.callshow.supershow.api.CXCoomonCXRetrofitClient
import com.xw.callshow.supershow.dialog.CXSetTingShowDialog
import com.xw.callshow.supershow.model.ColumnListBean
import com.xw.callshow.supershow.ui.base.BaseCXFragment
import com.xw.callshow.supershow.util.LogUtils
import com.xw.callshow.supershow.util.RxUtils
import com.xw.callshow.supershow.util.StatusBarUtil
import com.xw.callshow.supershow.util.ToastUtils
import com.xw.callshow.supershow.util.isInternetAvailable
import java.io.File
import java.util.Collections
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Ring tab: the ringtones of one ring column (a chart) page by page, playback of a row, setting a
 * row as the default ringtone, and a keyword search with hot words and a search history.
 * The screen shows one part at a time: the column list (refreshLayout), the search panel (hot
 * words and history) while the search box has focus, or the search results (refreshLayout2).
 */
class RingCXFragment : BaseCXFragment() {
    /**
     * The jobs of the three loads are kept so that a new search or onDestroyView can cancel them.
     */
    private var columnJob: Job? = null
    private var hotJob: Job? = null
    private var searchJob: Job? = null
    /**
     * Made on the first play and reused after that; onDestroyView releases it and sets it to null.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var rmssListLoader: RmssListLoader? = null
    /**
     * The part showPart showed last; showNoNetwork swaps in the no-network panel only while it is
     * PART_LIST.
     */
    private var part = PART_LIST

    /** Ring column whose ringtones the list shows. */
    var subId: String? = RING_COLUMN_ID

    /** Page index of the column list, sent as px. */
    var from = 0
    var columnList: MutableList<ColumnListBean.Data> = ArrayList()
    var columnMPListAdapter: CXColumnListAdapter? = null

    /** Search results and their page index. */
    var searchList: MutableList<ColumnListBean.Data> = ArrayList()
    /**
     * Load-more raises it by one and a failed page steps it back, so the next load-more asks for
     * the failed page again.
     */
    var searchFrom = 0
    var searchMPAdapter: CXSearchAdapter? = null
    var ringMPListAdapter: CXRingListAdapter? = null

    /** Whether a row is playing (or preparing to); mPosition is its position in the list of type. */
    var isPlaying = false
    /**
     * toPlaySearch sets it on every tap, even one that pauses; it stays -1 until the first tap.
     */
    var mPosition = -1

    /** List of the row played last: TYPE_COLUMN, TYPE_SEARCH or TYPE_RING. */
    var type = TYPE_COLUMN

    /** The row to set as ringtone once the permissions are there. */
    var mAudioBean: ColumnListBean.Data? = null

    /**
     * Sent as kw. toSearch, toSearchWord and HotWordClickAction each set it before they start a
     * search.
     */
    var searchContent: String? = null

    /**
     * How the current search began: STATUS_FLOW from a hot-word tag or a history row (results
     * with covers, CXRingListAdapter), STATUS_INPUT typed into ring_r (CXSearchAdapter).
     */
    var status: String = STATUS_INPUT
    /**
     * HotWordClickAction reaches both of these, and the history adapter, through the fragment.
     */
    var searchHiUtils: CXSearchHistoryUtils? = null
    var searchMPHistoryAdapter: CXSearchHistoryAdapter? = null

    override fun setLayoutResId() = R.layout.fragment_ring_cx

    override fun initView() {
        StatusBarUtil.setPaddingSmart(requireActivity(), requireView().findViewById<LinearLayout>(R.id.ll_ring_top))
        // Both are created here, before any listener, initData or HotWordClickAction can use them.
        searchHiUtils = CXSearchHistoryUtils()
        rmssListLoader = RmssListLoader(this)

        // column list
        val rcvColumn = requireView().findViewById<RecyclerView>(R.id.rcv_ring_column)
        rcvColumn.layoutManager = LinearLayoutManager(requireContext())
        columnMPListAdapter = CXColumnListAdapter()
        rcvColumn.adapter = columnMPListAdapter
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.apply {
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // the rows are loaded anew, so the one playing stops
                    if (isPlaying && type == TYPE_COLUMN) pause()
                    // Going back to page 0 makes the load replace the rows instead of adding to
                    // them.
                    from = 0
                    toGetData()
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    from += 1
                    toGetData()
                }
            })
        }
        RxUtils.doubleClick(requireView().findViewById<TextView>(R.id.tv_try_again), object : RxUtils.OnEvent {
            override fun onEventClick() {
                from = 0
                // A retry starts again at page 0 and passes isClick, so a retry that fails also
                // shows a toast.
                toGetData(true)
            }
        })

        // search results: the ranked list for typed words, the cover list for tags and history
        val rcvSearch = requireView().findViewById<RecyclerView>(R.id.rcv_ring_search)
        rcvSearch.layoutManager = LinearLayoutManager(requireContext())
        searchMPAdapter = CXSearchAdapter()
        // A tap on a row of the typed-word list plays it as TYPE_SEARCH. The cover list's play
        // button uses TYPE_RING for the same positions in searchList, so type tells the two apart.
        searchMPAdapter!!.setOnItemClickListener { adapter, view, position ->
            toPlaySearch(position, TYPE_SEARCH)
        }
        searchMPAdapter!!.setSetListener(object : CXSearchAdapter.Linstener {
            override fun onClick(item: ColumnListBean.Data) {
                // The row is kept because the permission answer comes later, possibly only in
                // onActivityResult.
                mAudioBean = item
                checkAndRequestPermission()
            }
        })
        ringMPListAdapter = CXRingListAdapter()
        ringMPListAdapter!!.setButtonListener(object : CXRingListAdapter.Linstener {
            override fun onPlay(position: Int, item: ColumnListBean.Data) {
                toPlaySearch(position, TYPE_RING)
            }

            override fun onSet(item: ColumnListBean.Data) {
                mAudioBean = item
                checkAndRequestPermission()
            }
        })
        // searchMPAdapter is attached first; toRefreshSearchData swaps in ringMPListAdapter when
        // status is STATUS_FLOW.
        rcvSearch.adapter = searchMPAdapter
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.apply {
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Only a row playing from a search list is paused; a playing column row is
                    // left alone.
                    if (isPlaying && type != TYPE_COLUMN) pause()
                    searchFrom = 0
                    getSearchData()
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    searchFrom += 1
                    getSearchData()
                }
            })
        }

        // search box and history
        val ringR = requireView().findViewById<EditText>(R.id.ring_r)
        // Gaining focus shows the search panel. The click listener covers a tap while the box
        // already has focus, when no focus change fires.
        ringR.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) showPart(PART_SEARCH)
        }
        ringR.setOnClickListener { showPart(PART_SEARCH) }
        // Returning true marks the search key as handled; any other action is left to the editor.
        ringR.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                toSearch()
                true
            } else false
        }
        RxUtils.doubleClick(requireView().findViewById<TextView>(R.id.tv_ring_search), object : RxUtils.OnEvent {
            override fun onEventClick() {
                toSearch()
            }
        })
        RxUtils.doubleClick(requireView().findViewById<TextView>(R.id.tv_ring_cancel), object : RxUtils.OnEvent {
            override fun onEventClick() {
                toCloseSearch()
            }
        })
        val reRingSsls = requireView().findViewById<RecyclerView>(R.id.re_ring_ssls)
        reRingSsls.layoutManager = LinearLayoutManager(requireContext())
        searchMPHistoryAdapter = CXSearchHistoryAdapter()
        // data holds the reversed list from showHistory or HotWordClickAction, so position 0 is
        // the newest word.
        searchMPHistoryAdapter!!.setOnItemClickListener { adapter, view, position ->
            toSearchWord(searchMPHistoryAdapter!!.data[position])
        }
        reRingSsls.adapter = searchMPHistoryAdapter
    }

    override fun initData() {
        // showHistory needs the history adapter made in initView. The hot words load in their own
        // coroutine while toGetData starts the column list, so neither load waits for the other.
        showHistory()
        hotJob = CoroutineScope(Dispatchers.Main).launch {
            rmssListLoader!!.load()
        }
        toGetData()
    }

    /**
     * Loads page from of the column list, or shows the no-network state when offline.
     */
    private fun toGetData(isClick: Boolean = false) {
        val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        if (isInternetAvailable()) {
            refreshLayout.visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            // The load runs on the main dispatcher so it can touch views; columnJob lets
            // onDestroyView cancel it.
            columnJob = CoroutineScope(Dispatchers.Main).launch {
                loadColumnList()
            }
        } else {
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
            // This undoes the step of a load-more: a load-more that moved from to 3 while offline
            // puts it back to 2, so the next attempt asks for page 3 again.
            if (from > 0) from -= 1
            showNoNetwork(isClick)
        }
    }

    /**
     * A failed column page: the next load-more asks for the same page again, and the user is told.
     */
    fun toException(e: Exception) {
        // Only onDestroyView cancels columnJob, which is not a failure, so nothing is shown.
        if (e is CancellationException) return
        LogUtils.e("ring column list: $e")
        if (from > 0) from -= 1
        showNoNetwork(false)
    }

    /**
     * With nothing to show in the column list, the no-network panel (with its retry) replaces it,
     * and a retry tap also gets a toast; otherwise the loaded rows stay and a toast tells of the
     * failure.
     */
    private fun showNoNetwork(isClick: Boolean) {
        // In the search or result part the panels stay as they are, and only the failure toast
        // appears.
        if (part == PART_LIST && columnList.isEmpty()) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            if (isClick) ToastUtils.showShort("请检查网络是否连接!")
        } else {
            ToastUtils.showShort("网络连接失败，请检查网络")
        }
    }

    /**
     * After this call exactly one of the three parts is visible. Cancel shows everywhere except
     * the column list, and the no-network panel is hidden on every switch.
     */
    private fun showPart(part: Int) {
        this.part = part
        val view = requireView()
        view.findViewById<View>(R.id.refreshLayout).visibility = if (part == PART_LIST) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.ll_ring_search).visibility = if (part == PART_SEARCH) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.refreshLayout2).visibility = if (part == PART_RESULT) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.tv_ring_cancel).visibility = if (part == PART_LIST) View.GONE else View.VISIBLE
        view.findViewById<View>(R.id.ll_no_network).visibility = View.GONE
    }

    fun toHideSoft() {
        val ringR = requireView().findViewById<EditText>(R.id.ring_r)
        val manager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(ringR.windowToken, 0)
        // Clearing focus lets the next tap on ring_r fire the focus listener again and reopen the
        // search panel.
        ringR.clearFocus()
    }

    /**
     * The history as HotWordClickAction shows it: the store's list reversed.
     */
    private fun showHistory() {
        val historyList = searchHiUtils!!.historyList
        if (historyList.size <= 0) {
            requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.VISIBLE
            // historyList is a fresh copy, so reversing it in place leaves the store as it is: a
            // stored [a, b, c] shows as c, b, a.
            Collections.reverse(historyList)
            searchMPHistoryAdapter?.setNewInstance(historyList)
            searchMPHistoryAdapter?.notifyDataSetChanged()
        }
    }

    /** Search for the words typed into ring_r. */
    private fun toSearch() {
        // The text is trimmed, so input of spaces only counts as empty; it gets the prompt toast
        // and starts no search.
        val content = requireView().findViewById<EditText>(R.id.ring_r).text.toString().trim()
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShort("请输入要搜索的铃声")
            return
        }
        toHideSoft()
        searchContent = content
        // The word is stored before showHistory runs, so it appears at the top of the history.
        searchHiUtils!!.insertHistory(content)
        showHistory()
        // status must be set before toRefreshSearchData, because that call and every page load
        // pick the adapter from it.
        status = STATUS_INPUT
        if (isPlaying) pause()
        toRefreshSearchData()
    }

    /** Search for a history word, the way a hot-word tag does. */
    private fun toSearchWord(word: String) {
        toHideSoft()
        searchContent = word
        requireView().findViewById<EditText>(R.id.ring_r).setText(word)
        searchHiUtils!!.insertHistory(word)
        showHistory()
        status = STATUS_FLOW
        if (isPlaying) pause()
        toRefreshSearchData()
    }

    /** Leaves the search and shows the column list again. */
    private fun toCloseSearch() {
        toHideSoft()
        requireView().findViewById<EditText>(R.id.ring_r).setText("")
        // Cancelled so that a late result cannot fill the hidden result list.
        searchJob?.cancel()
        if (isPlaying) pause()
        showPart(PART_LIST)
        // The column list reloads only when it holds nothing, for example when its first load
        // failed.
        if (columnList.isEmpty()) {
            from = 0
            toGetData()
        }
    }

    /**
     * Shows the results of searchContent from page 0, in the list that fits status.
     */
    fun toRefreshSearchData() {
        // The previous search is cancelled first. Its catch ignores the CancellationException, so
        // no error toast appears for it.
        searchJob?.cancel()
        showPart(PART_RESULT)
        searchFrom = 0
        // A new list object goes to the adapter, so the old search's rows vanish before the first
        // page arrives.
        searchList = ArrayList()
        val rcvSearch = requireView().findViewById<RecyclerView>(R.id.rcv_ring_search)
        if (status == STATUS_FLOW) {
            ringMPListAdapter?.setNewInstance(searchList)
            rcvSearch.adapter = ringMPListAdapter
        } else {
            searchMPAdapter?.setNewInstance(searchList)
            rcvSearch.adapter = searchMPAdapter
        }
        getSearchData()
    }

    /**
     * Loads page searchFrom of the results: 20 a page, page 0 replaces the list, a short page
     * ends load-more.
     */
    private fun getSearchData() {
        val refreshLayout2 = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)
        searchJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val map = HashMap<String, Any>()
                map["a"] = APP_KEY
                map["kw"] = searchContent ?: ""
                map["px"] = searchFrom
                map["ps"] = 20
                // tc is a fresh 32-character hex string for each request: a random UUID without
                // its dashes.
                map["tc"] = UUID.randomUUID().toString().replace("-", "")
                val listBean = CXCoomonCXRetrofitClient(CXCoomonCXRetrofitClient.TYPE_CONTENT).service.getSearchList(map)
                // The indicator that matches the page is closed before data is checked, so it
                // closes even when data is null.
                if (searchFrom == 0) refreshLayout2.finishRefresh() else refreshLayout2.finishLoadMore()

                // A null data leaves the shown list and searchFrom as they were.
                val data = listBean.data ?: return@launch
                // A full page of 20 keeps load-more on; a page of 13 rows means the end, so
                // load-more turns off.
                refreshLayout2.setEnableLoadMore(data.size >= 20)
                if (searchFrom == 0) {
                    // The page is copied into an ArrayList so later pages can be added to it with
                    // addAll.
                    searchList = ArrayList(data)
                    if (searchList.isEmpty()) ToastUtils.showShort("没有找到相关铃声")
                    searchAdapter()?.setNewInstance(searchList)
                } else {
                    searchList.addAll(data)
                    searchAdapter()?.setList(searchList)
                }
            } catch (e: Exception) {
                if (searchFrom == 0) refreshLayout2.finishRefresh() else refreshLayout2.finishLoadMore()
                // The indicator is closed before this check, so a cancelled page still stops its
                // spinner.
                if (e is CancellationException) return@launch
                LogUtils.e("ring search: $e")
                // A failed page steps back: searchFrom 2 becomes 1, so the next load-more asks for
                // page 2 again.
                if (searchFrom > 0) searchFrom -= 1
                ToastUtils.showShort("网络连接失败，请检查网络")
            }
        }
    }

    /**
     * This uses the same rule toRefreshSearchData followed when it attached the list's adapter.
     */
    private fun searchAdapter() = if (status == STATUS_FLOW) ringMPListAdapter else searchMPAdapter

    /**
     * A tap on search result position: pauses it when it is the row playing, plays it otherwise.
     */
    private fun toPlaySearch(position: Int, listType: Int) {
        // Positions outside searchList are ignored; both result adapters index into it.
        if (position < 0 || position >= searchList.size) return
        // Example: row 3 of the cover list is playing (TYPE_RING, mPosition 3). A tap on row 3
        // there pauses it, while row 3 tapped as TYPE_SEARCH plays.
        if (isPlaying && type == listType && mPosition == position) {
            pause()
        } else {
            type = listType
            play(searchList[position].audiourl)
            for (data in searchList) {
                // Rows are matched by id, so every row that shares the tapped row's id is marked.
                data.playing = (data.id == searchList[position].id)
            }
            searchAdapter()?.notifyDataSetChanged()
        }
        // This is set even after a pause. Since isPlaying is then false, a second tap on the same
        // row plays it again from the start.
        mPosition = position
    }

    /**
     * Plays url from its start; every row stops looking as playing until the caller marks its
     * own.
     */
    fun play(url: String?) {
        clearPlaying()
        val player = mediaPlayer ?: MediaPlayer().also {
            mediaPlayer = it
            // Playback starts only if isPlaying is still true, so a pause during the async prepare
            // keeps the row silent.
            it.setOnPreparedListener { mp -> if (isPlaying) mp.start() }
            // Completion and error reset only the flags and the rows; the player stays ready for
            // the next reset.
            it.setOnCompletionListener { stopPlaying() }
            it.setOnErrorListener { mp, what, extra ->
                ToastUtils.showShort("播放失败")
                stopPlaying()
                // Returning true marks the error as handled, so MediaPlayer does not call the
                // completion listener as well.
                true
            }
        }
        try {
            // reset returns the reused player to the idle state that setDataSource needs.
            player.reset()
            player.setDataSource(url)
            // isPlaying is set before prepareAsync so the prepared listener sees it.
            isPlaying = true
            player.prepareAsync()
        } catch (e: Exception) {
            LogUtils.e("ring play: $e")
            ToastUtils.showShort("播放失败")
            // after the caller has marked its row
            Handler(Looper.getMainLooper()).post { stopPlaying() }
        }
    }

    fun pause() {
        mediaPlayer?.let {
            // MediaPlayer.isPlaying is false while the player is preparing, so pause is called
            // only on a started player. For a pending prepare, the flag set below stops the start
            // instead.
            if (it.isPlaying) it.pause()
        }
        isPlaying = false
        clearPlaying()
    }

    private fun stopPlaying() {
        isPlaying = false
        clearPlaying()
    }

    /** No row looks as playing. */
    private fun clearPlaying() {
        for (data in columnList) {
            data.playing = false
        }
        for (data in searchList) {
            data.playing = false
        }
        // All three adapters are refreshed because the row that was playing may be in any of the
        // lists.
        columnMPListAdapter?.notifyDataSetChanged()
        searchMPAdapter?.notifyDataSetChanged()
        ringMPListAdapter?.notifyDataSetChanged()
    }

    /**
     * Setting a ringtone needs storage (for the download) and, from Android 6, the leave to
     * modify system settings; then mAudioBean is set.
     */
    @SuppressLint("CheckResult")
    fun checkAndRequestPermission() {
        // RxPermissions reports true only when both storage permissions are granted. A refusal
        // shows the dialog with 1, the same one setRingtone shows when it fails.
        RxPermissions(this)
            .request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .subscribe { granted ->
                if (!granted) {
                    CXSetTingShowDialog(requireActivity(), 1).show()
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    !Settings.System.canWrite(requireContext())
                ) {
                    // Opens the system screen for this package's write-settings leave; the answer
                    // comes back in onActivityResult with REQUEST_WRITE_SETTINGS.
                    val intent = Intent(
                        Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + requireContext().packageName)
                    )
                    startActivityForResult(intent, REQUEST_WRITE_SETTINGS)
                } else {
                    toSetRing()
                }
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            // resultCode is not used; canWrite is asked again, because the outcome lives in the
            // setting itself.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(requireContext())) {
                toSetRing()
            } else {
                CXSetTingShowDialog(requireActivity(), 1).show()
            }
        }
    }

    /** Downloads mAudioBean's audio into RING_DIR (unless there already) and sets it. */
    private fun toSetRing() {
        // The row is read once, so a later tap that changes mAudioBean does not change which row
        // this download sets.
        val bean = mAudioBean ?: return
        val url = bean.audiourl
        if (TextUtils.isEmpty(url)) {
            CXSetTingShowDialog(requireActivity(), 1).show()
            return
        }
        ToastUtils.showShort("正在设置铃声")
        // In both the cached case and the fresh-download case, the file at getAudioPath(url) is
        // set.
        MediaCacheUtil.downloadAudio(url, object : DownloadListener {
            override fun onAlreadyDownload() {
                setRingtone(bean, MediaCacheUtil.getAudioPath(url))
            }

            override fun onSuccess(info: DownloadInfo) {
                setRingtone(bean, MediaCacheUtil.getAudioPath(url))
            }

            override fun onFailed(info: DownloadInfo, error: Exception) {
                LogUtils.e("ring download: $error")
                // isAdded keeps the toast from running after the fragment has left during the
                // download.
                if (isAdded) ToastUtils.showShort("铃声下载失败，请稍后重试")
            }
        })
    }

    /**
     * Enters the file at path in the media store as a ringtone (from Android 10 the store keeps a
     * copy of it under Ringtones/), makes it the default ringtone, and tells the result.
     */
    @Suppress("DEPRECATION")
    private fun setRingtone(bean: ColumnListBean.Data, path: String) {
        // The download may finish after the fragment has left, when requireContext would throw.
        if (!isAdded) return
        val done = try {
            val file = File(path)
            val resolver = requireContext().contentResolver
            val contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.TITLE, bean.title ?: file.name)
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/aac")
            values.put(MediaStore.Audio.AudioColumns.ARTIST, bean.singer)
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true)
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false)
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false)
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false)
            // The entry made by an earlier setting of the same file is used again.
            val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val relativePath = Environment.DIRECTORY_RINGTONES + File.separator
                // The match is by file name inside Ringtones/, so a second setting of abc.aac
                // finds the first entry and leaves its columns as they were.
                findAudio(
                    contentUri,
                    MediaStore.MediaColumns.DISPLAY_NAME + "=? AND " + MediaStore.MediaColumns.RELATIVE_PATH + "=?",
                    arrayOf(file.name, relativePath)
                ) ?: run {
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
                    // The new entry starts with no bytes; the file's bytes are copied into it
                    // through the resolver.
                    resolver.insert(contentUri, values)?.also { newUri ->
                        resolver.openOutputStream(newUri)!!.use { output ->
                            file.inputStream().use { it.copyTo(output) }
                        }
                    }
                }
            } else {
                // Before Android 10 the entry points at the file itself through DATA and is
                // matched by its absolute path.
                values.put(MediaStore.MediaColumns.DATA, file.absolutePath)
                findAudio(contentUri, MediaStore.MediaColumns.DATA + "=?", arrayOf(file.absolutePath))
                    ?: resolver.insert(contentUri, values)
            }
            if (uri != null) {
                RingtoneManager.setActualDefaultRingtoneUri(requireContext(), RingtoneManager.TYPE_RINGTONE, uri)
            }
            // A null uri from a failed insert counts as failure, and so does any exception, such
            // as a null output stream.
            uri != null
        } catch (e: Exception) {
            LogUtils.e("set ringtone: $e")
            false
        }
        // The dialog gets 0 on success and 1 on failure, the same 1 the permission and download
        // checks pass.
        CXSetTingShowDialog(requireActivity(), if (done) 0 else 1).show()
    }

    /** The first media-store entry of contentUri matching selection, or null. */
    private fun findAudio(contentUri: Uri, selection: String, args: Array<String>): Uri? =
        requireContext().contentResolver.query(contentUri, arrayOf(MediaStore.MediaColumns._ID), selection, args, null)
            ?.use { if (it.moveToFirst()) ContentUris.withAppendedId(contentUri, it.getLong(0)) else null }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // another tab is shown: the ringtone stops
        if (hidden && isPlaying) pause()
    }

    override fun onDestroyView() {
        // The jobs call requireView() when they resume, so they end before the view does.
        columnJob?.cancel()
        hotJob?.cancel()
        searchJob?.cancel()
        mediaPlayer?.release()
        // Set to null so that the next view's first play builds a new player.
        mediaPlayer = null
        isPlaying = false
        super.onDestroyView()
    }

    companion object {
        /** Key a of the content server (as the home tab sends it). */
        const val APP_KEY = "d0a1d534e07dadd5"

        /** The ring column shown: 热歌榜 of the content server. */
        const val RING_COLUMN_ID = "400001"

        /**
         * The list the playing row belongs to. toPlaySearch compares it so that the same position
         * in two lists is not taken as one row.
         */
        const val TYPE_COLUMN = 0
        const val TYPE_SEARCH = 1
        const val TYPE_RING = 2

        /**
         * HotWordClickAction sets status to the literal "flow", so STATUS_FLOW must keep that
         * value.
         */
        const val STATUS_INPUT = "input"
        const val STATUS_FLOW = "flow"

        /**
         * The values showPart compares; part starts at PART_LIST.
         */
        private const val PART_LIST = 0
        private const val PART_SEARCH = 1
        private const val PART_RESULT = 2

        /**
         * Request code for the write-settings screen, matched in onActivityResult.
         */
        private const val REQUEST_WRITE_SETTINGS = 1001
    }
}
