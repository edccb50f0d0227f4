/*
 * Gives read-only access to calculator settings through one lazily made instance. Nothing is
 * cached: each property reads the preferences file again.
 */
package appbase.common.config.config.source

import android.content.Context
import android.content.SharedPreferences
import com.xw.callshow.supershow.app.CXMyApplication

/**
 * App-wide calculator settings, read on every use from the SharedPreferences file
 * "cx_source_config": which calculator the tab opens with (basic unless "science_mode" is set),
 * key sounds and key vibration (both on unless "sound_on" / "vibrate_on" is set to false).
 */
class CXSourceConfig private constructor() {
    /**
     * A getter, so every read goes through CXMyApplication.appContext(); reading any setting
     * before the application's onCreate has set the context throws, because that field is
     * lateinit.
     */
    private val sp: SharedPreferences get() = CXMyApplication.appContext()
        .getSharedPreferences("cx_source_config", Context.MODE_PRIVATE)

    val isSoundOn: Boolean
        get() = sp.getBoolean("sound_on", true)

    val isVibrateOn: Boolean
        get() = sp.getBoolean("vibrate_on", true)

    fun isScienceMode(): Boolean = sp.getBoolean("science_mode", false)

    companion object {
        // Kotlin's default lazy is synchronized, so threads that race here still share one
        // instance.
        private val singleton by lazy { CXSourceConfig() }

        fun getInstance(): CXSourceConfig = singleton
    }
}
