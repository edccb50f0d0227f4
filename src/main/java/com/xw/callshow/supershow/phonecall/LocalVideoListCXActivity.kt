package com.xw.callshow.supershow.phonecall

import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.dialog.CXSetTingShowDialog
import com.xw.callshow.supershow.dialog.CXToShowDialog
import com.xw.callshow.supershow.ui.base.BaseCXActivity
import com.xw.callshow.supershow.util.MmkvUtil
import com.xw.callshow.supershow.util.RxUtils
import com.xw.callshow.supershow.util.StatusBarUtil
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lists the video files found on the device's external storage; a tap on a row sets that file as
 * the call show (kept in MmkvUtil, like VideoListCXActivity does for a downloaded video). Started
 * by the home screen only after the storage permission was granted.
 */
class LocalVideoListCXActivity : BaseCXActivity() {
    private var scanJob: Job? = null
    var localVideoAdapter: LocalVideoAdapter? = null

    override fun setLayoutId(): Int = R.layout.cx_activity_local_video_list

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<LinearLayout>(R.id.ll_local_top))
        StatusBarUtil.darkMode(this, true)
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_local_back), object : RxUtils.OnEvent {
            override fun onEventClick() {
                finish()
            }
        })

        val rcvLocalVideo = findViewById<RecyclerView>(R.id.rcv_local_video)
        rcvLocalVideo.layoutManager = LinearLayoutManager(this)
        localVideoAdapter = LocalVideoAdapter()
        rcvLocalVideo.adapter = localVideoAdapter
        localVideoAdapter?.setOnItemClickListener { adapter, view, position ->
            toSetCallShow(localVideoAdapter!!.data[position])
        }
    }

    override fun initData() {
        // The walk over the whole storage runs off the main thread; the list is shown when it ends.
        scanJob = CoroutineScope(Dispatchers.Main).launch {
            val videos = withContext(Dispatchers.IO) {
                val found = mutableListOf<File>()
                findVideos(Environment.getExternalStorageDirectory(), found)
                found.sortByDescending { it.lastModified() }
                found
            }
            localVideoAdapter?.setNewInstance(videos)
            findViewById<View>(R.id.tv_no_local_video).visibility =
                if (videos.isEmpty()) View.VISIBLE else View.GONE
            findViewById<View>(R.id.rcv_local_video).visibility =
                if (videos.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Collects the files with a video extension under dir, walking its folders; hidden folders
     * (name starting with ".") are skipped.
     */
    private fun findVideos(dir: File?, found: MutableList<File>) {
        val files = dir?.listFiles() ?: return
        for (file in files) {
            if (file.isDirectory) {
                if (!file.name.startsWith(".")) {
                    findVideos(file, found)
                }
            } else if (file.extension.lowercase() in VIDEO_EXTENSIONS) {
                found.add(file)
            }
        }
    }

    private fun toSetCallShow(file: File) {
        val dialog = CXToShowDialog(this)
        dialog.setSureListener(object : CXToShowDialog.Linstener {
            override fun onClick() {
                if (file.exists()) {
                    VideoListCXActivity.keepCallShow(file.path, file.path)
                    localVideoAdapter?.notifyDataSetChanged()
                    CXSetTingShowDialog(this@LocalVideoListCXActivity, 0).show()
                } else {
                    CXSetTingShowDialog(this@LocalVideoListCXActivity, 1).show()
                }
            }
        })
        dialog.show()
    }

    override fun onDestroy() {
        scanJob?.cancel()
        super.onDestroy()
    }

    /**
     * One local video: file name and folder; the file kept as the call show reads 使用中.
     */
    class LocalVideoAdapter : BaseQuickAdapter<File, BaseViewHolder>(R.layout.item_local_video) {
        override fun convert(holder: BaseViewHolder, item: File) {
            holder.setText(R.id.tv_local_name, item.name)
            holder.setText(R.id.tv_local_path, item.parent)
            if (item.path == MmkvUtil.getString(VideoListCXActivity.CALL_SHOW_VIDEO_PATH)) {
                holder.setText(R.id.tv_local_set, "使用中")
                holder.setBackgroundColor(R.id.tv_local_set, ContextCompat.getColor(context, R.color.home_using))
            } else {
                holder.setText(R.id.tv_local_set, "设为来电秀")
                holder.setBackgroundColor(R.id.tv_local_set, ContextCompat.getColor(context, R.color.home_accent))
            }
        }
    }

    companion object {
        private val VIDEO_EXTENSIONS = setOf("mp4", "3gp", "mkv", "webm")
    }
}
