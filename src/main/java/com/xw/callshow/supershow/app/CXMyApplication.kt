/*
 * Application subclass that publishes itself and its application context through lateinit
 * companion fields for code without a Context. onCreate sets both before starting the sound and
 * vibration tool.
 */
package com.xw.callshow.supershow.app

import android.app.Application
import android.content.Context
import android.os.Environment
import callshow.media.download.cache.util.MediaCacheUtil
import com.xw.callshow.supershow.ui.calculator.CXSoundVibrationTool

class CXMyApplication : Application() {

    companion object {
        lateinit var instance: CXMyApplication
        lateinit var context: Context

        fun appContext(): Context = context
    }

    override fun onCreate() {
        super.onCreate()
        // Set before CXSoundVibrationTool.init, so anything it reaches through appContext()
        // already works; reading either field before this point throws.
        instance = this
        context = applicationContext
        CXSoundVibrationTool.init(this)
    }

    /** Folder of the media cache's index: the downloaded call-show videos' folder. */
    fun getVideoDir(): String = Environment.getExternalStorageDirectory().path + MediaCacheUtil.VIDEO_DIR
}
