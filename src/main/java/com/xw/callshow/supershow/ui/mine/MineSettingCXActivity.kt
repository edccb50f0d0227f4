/*
 * A settings screen whose initView wires the back, clear-cache, feedback and update-check
 * controls. Clearing the cache deletes the top-level files of two media folders, but only after
 * the user confirms a dialog. Feedback and update checks run as coroutines on the main dispatcher
 * and report by toast or text view. The two Job fields exist so onDestroy can cancel requests
 * still running.
 */
package com.xw.callshow.supershow.ui.mine

import android.annotation.SuppressLint
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Environment
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.pm.PackageInfoCompat
import callshow.media.download.cache.util.MediaCacheUtil
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.dialog.CXDeleteCacheDialog
import com.xw.callshow.supershow.model.FeedbackBean
import com.xw.callshow.supershow.model.ResultData
import com.xw.callshow.supershow.model.UpdateRequest
import com.xw.callshow.supershow.repository.FeedbackRepository
import com.xw.callshow.supershow.repository.MainRepository
import com.xw.callshow.supershow.repository.RemoteDataSource
import com.xw.callshow.supershow.ui.base.BaseCXActivity
import com.xw.callshow.supershow.util.RxUtils
import com.xw.callshow.supershow.util.StatusBarUtil
import com.xw.callshow.supershow.util.ToastUtils
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Settings: clear the downloaded videos and ringtones, send feedback, check for an update.
 */
class MineSettingCXActivity : BaseCXActivity() {
    /**
     * Each field holds only the latest launch. A second tap replaces the reference, so onDestroy
     * cancels only the most recent job of each kind.
     */
    private var feedbackJob: Job? = null
    private var updateJob: Job? = null

    override fun setLayoutId(): Int = R.layout.cx_activity_mine_setting

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.mine_setting_rl_top))
        StatusBarUtil.darkMode(this, true)

        findViewById<TextView>(R.id.mine_setting_back).setOnClickListener {
            finish()
        }
        // The version label is set once at start-up from the installed package's versionName.
        findViewById<TextView>(R.id.mine_setting_tv_version).text = "当前版本 v" + packageInfo().versionName

        // The delete runs only from the dialog's confirm listener, never from the row tap itself.
        RxUtils.doubleClick(findViewById<LinearLayout>(R.id.mine_setting_ll_clear_cache), object : RxUtils.OnEvent {
            override fun onEventClick() {
                val dialog = CXDeleteCacheDialog(this@MineSettingCXActivity)
                dialog.setSuListen(object : CXDeleteCacheDialog.Linsten {
                    override fun onClick() {
                        deleteCache()
                    }
                })
                dialog.show()
            }
        })

        RxUtils.doubleClick(findViewById<TextView>(R.id.mine_setting_tv_feedback_send), object : RxUtils.OnEvent {
            override fun onEventClick() {
                sendFeedback()
            }
        })

        RxUtils.doubleClick(findViewById<LinearLayout>(R.id.mine_setting_ll_check_update), object : RxUtils.OnEvent {
            override fun onEventClick() {
                checkUpdate()
            }
        })
    }

    override fun initData() {
    }

    /**
     * Deletes the downloaded call-show videos and ringtones (MediaCacheUtil's VIDEO_DIR and RING_DIR).
     */
    private fun deleteCache() {
        // The folder names are appended to the storage root as plain strings, so VIDEO_DIR and
        // RING_DIR must begin with a path separator.
        val root = Environment.getExternalStorageDirectory().path
        for (dir in arrayOf(MediaCacheUtil.VIDEO_DIR, MediaCacheUtil.RING_DIR)) {
            // listFiles() returns null for a missing or unreadable folder, and ?. then skips it.
            // Only plain files directly inside are deleted, so subfolders and their contents
            // remain.
            File(root + dir).listFiles()?.forEach { file ->
                if (file.isFile) {
                    // The Boolean from delete() is ignored, so the toast below shows even if some
                    // files were not removed.
                    file.delete()
                }
            }
        }
        ToastUtils.showShort("缓存已清除")
    }

    private fun sendFeedback() {
        val editText = findViewById<EditText>(R.id.mine_setting_et_feedback)
        // The trimmed text is what gets sent, so input of only whitespace counts as empty and
        // sends nothing.
        val content = editText.text.toString().trim()
        if (content.isEmpty()) {
            ToastUtils.showShort("请输入反馈内容")
            return
        }
        // The coroutine runs on Dispatchers.Main, so the branches below can update the EditText
        // and show toasts directly.
        feedbackJob = CoroutineScope(Dispatchers.Main).launch {
            when (val result = FeedbackRepository(RemoteDataSource()).feedback(FeedbackBean(content))) {
                is ResultData.Success -> {
                    // The input is cleared only on success, so a failed send keeps the text for
                    // another try.
                    editText.setText("")
                    ToastUtils.showShort("反馈已提交，" + result.data)
                }
                is ResultData.Error -> ToastUtils.showShort("反馈提交失败：" + result.exception.message)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun checkUpdate() {
        val info = packageInfo()
        // toInt() keeps only the low 32 bits of the long version code, so the request matches the
        // real code only while that code fits in an Int.
        val request = UpdateRequest(PackageInfoCompat.getLongVersionCode(info).toInt(), info.versionName)
        updateJob = CoroutineScope(Dispatchers.Main).launch {
            val resultView = findViewById<TextView>(R.id.mine_setting_tv_update_result)
            when (val result = MainRepository(RemoteDataSource()).getUpdate(request)) {
                is ResultData.Success -> {
                    val bean = result.data
                    // When content is null, the text ends at the full-width colon after the
                    // version name.
                    resultView.text = if (bean.hasUpdate) {
                        "发现新版本 v" + bean.versionName + "：" + (bean.content ?: "")
                    } else {
                        "已是最新版本"
                    }
                }
                is ResultData.Error -> {
                    // A failure shows in two places: the result line gets a fixed message, and the
                    // toast carries the exception message.
                    resultView.text = "检查更新失败"
                    ToastUtils.showShort("检查更新失败：" + result.exception.message)
                }
            }
        }
    }

    /**
     * Flags 0 asks for no extra package data. versionName from this call feeds both the label and
     * the update request.
     */
    private fun packageInfo(): PackageInfo = packageManager.getPackageInfo(packageName, 0)

    override fun onDestroy() {
        // Cancels requests still running so their result branches do not run against a destroyed
        // activity.
        feedbackJob?.cancel()
        updateJob?.cancel()
        super.onDestroy()
    }
}
