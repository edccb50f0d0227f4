/*
 * Plays a calculator key's sound and a short vibration, each only when its flag in CXSourceConfig
 * is on. init builds one SoundPool and fills a map from keys to loaded sample ids. The keys are
 * digit strings, Chinese numeral and unit characters, "-" and ".", operator view ids and three
 * integer constants. playSound looks a key up in that map, stops the previous stream and starts
 * the new one. init must run before playSound, because playSound dereferences the map and pool
 * with !!, and must run again after destory clears them.
 */
package com.xw.callshow.supershow.ui.calculator

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Vibrator

import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.app.CXMyApplication

import java.util.HashMap

import appbase.common.config.config.source.CXSourceConfig

/**
 * @Desc:振动音效
 * Package com.xw.callshow.supershow.ui.calculator
 */
object CXSoundVibrationTool {

    /**
     * Fetched lazily on the first vibration and kept until destory cancels and clears it.
     */
    @JvmField
    var mVibrator : Vibrator? = null

    private fun playVibrate() {
        if (!CXSourceConfig.getInstance().isVibrateOn) return
        if (mVibrator == null) {
            mVibrator =
                CXMyApplication.appContext()
                    .getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
        if (mVibrator!!.hasVibrator()) {
            // The pattern alternates off and on times starting with off, so 0, 0, 0, 100 means one
            // 100 ms pulse; repeat index -1 plays it once.
            mVibrator?.vibrate(longArrayOf(0, 0, 0, 100), -1)
        }
    }

    /**
     * Created only when null, so a repeated init reuses the existing pool.
     */
    @JvmField
    var mSoundPool: SoundPool? = null
    /**
     * Keys mix String and Int, hence Any; values are the sample ids returned by SoundPool.load.
     */
    @JvmField
    var mSoundResource: MutableMap<Any, Int>? = null
    /**
     * Stream id of the last play, stopped before the next play so key sounds cut each other off
     * instead of overlapping.
     */
    @JvmField
    var mSoundStreamId = 0
    @JvmField
    var mAudioManager: AudioManager? = null



    /**
     * Integer map keys for the tap, cent and bracket sounds; each must differ from every other Int
     * key in the map.
     */
    const val tapSoundPool = 100000

    const val centSoundPool = 200000

    const val bracketSoundPool = 300000

    fun init(context: Context) {
        // The map is replaced on every call, while the pool may be the one kept from an earlier
        // init.
        mSoundResource = HashMap()

        if (mSoundPool == null) {
            val attributesBuilder = AudioAttributes.Builder()
            attributesBuilder.setUsage(AudioAttributes.USAGE_MEDIA)
            attributesBuilder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            val poolBuilder = SoundPool.Builder()
            poolBuilder.setAudioAttributes(attributesBuilder.build())
            // Up to 16 streams can sound at once.
            poolBuilder.setMaxStreams(16)
            mSoundPool = poolBuilder.build()
        }


        // load returns the sample id immediately while decoding continues, so a key played right
        // after init may stay silent.
        mSoundResource!!.put("0", mSoundPool!!.load(context, R.raw.voice_0, 1))
        mSoundResource!!.put("1", mSoundPool!!.load(context, R.raw.voice_1, 1))
        mSoundResource!!.put("2", mSoundPool!!.load(context, R.raw.voice_2, 1))
        mSoundResource!!.put("3", mSoundPool!!.load(context, R.raw.voice_3, 1))
        mSoundResource!!.put("4", mSoundPool!!.load(context, R.raw.voice_4, 1))
        mSoundResource!!.put("5", mSoundPool!!.load(context, R.raw.voice_5, 1))
        mSoundResource!!.put("6", mSoundPool!!.load(context, R.raw.voice_6, 1))
        mSoundResource!!.put("7", mSoundPool!!.load(context, R.raw.voice_7, 1))
        mSoundResource!!.put("8", mSoundPool!!.load(context, R.raw.voice_8, 1))
        mSoundResource!!.put("9", mSoundPool!!.load(context, R.raw.voice_9, 1))

        // The uppercase numerals load the same raw files as 0 to 9, under separate sample ids.
        mSoundResource!!.put("零", mSoundPool!!.load(context, R.raw.voice_0, 1))
        mSoundResource!!.put("壹", mSoundPool!!.load(context, R.raw.voice_1, 1))
        mSoundResource!!.put("贰", mSoundPool!!.load(context, R.raw.voice_2, 1))
        mSoundResource!!.put("叁", mSoundPool!!.load(context, R.raw.voice_3, 1))
        mSoundResource!!.put("肆", mSoundPool!!.load(context, R.raw.voice_4, 1))
        mSoundResource!!.put("伍", mSoundPool!!.load(context, R.raw.voice_5, 1))
        mSoundResource!!.put("陆", mSoundPool!!.load(context, R.raw.voice_6, 1))
        mSoundResource!!.put("柒", mSoundPool!!.load(context, R.raw.voice_7, 1))
        mSoundResource!!.put("捌", mSoundPool!!.load(context, R.raw.voice_8, 1))
        mSoundResource!!.put("玖", mSoundPool!!.load(context, R.raw.voice_9, 1))
        // The unit characters and the symbols below load through the application context rather
        // than the context passed in.
        mSoundResource!!.put(
            "拾",
            mSoundPool!!.load(CXMyApplication.appContext(), R.raw.voice_10, 1)
        )
        mSoundResource!!.put(
            "佰",
            mSoundPool!!.load(CXMyApplication.appContext(), R.raw.voice_100, 1)
        )
        mSoundResource!!.put(
            "仟",
            mSoundPool!!.load(CXMyApplication.appContext(), R.raw.voice_1000, 1)
        )
        mSoundResource!!.put(
            "万",
            mSoundPool!!.load(CXMyApplication.appContext(), R.raw.voice_10000, 1)
        )
        mSoundResource!!.put(
            "亿",
            mSoundPool!!.load(CXMyApplication.appContext(), R.raw.voice_100000000, 1)
        )
        mSoundResource!!.put("-", mSoundPool!!.load(CXMyApplication.appContext(), R.raw.voice_15, 1))
        mSoundResource!!.put(".", mSoundPool!!.load(CXMyApplication.appContext(), R.raw.voice_16, 1))

        // keyed by the view ids of the operator keys
        mSoundResource!!.put(R.id.calc_btn_equal, mSoundPool!!.load(context, R.raw.calc_key_equal, 1))
        mSoundResource!!.put(R.id.calc_btn_clear, mSoundPool!!.load(context, R.raw.calc_key_clear, 1))
        mSoundResource!!.put(R.id.calc_btn_erase, mSoundPool!!.load(context, R.raw.calc_key_erase, 1))
        mSoundResource!!.put(R.id.calc_btn_div, mSoundPool!!.load(context, R.raw.calc_key_div, 1))
        mSoundResource!!.put(R.id.calc_btn_mul, mSoundPool!!.load(context, R.raw.calc_key_mul, 1))
        mSoundResource!!.put(R.id.calc_btn_sub, mSoundPool!!.load(context, R.raw.calc_key_sub, 1))
        mSoundResource!!.put(R.id.calc_btn_add, mSoundPool!!.load(context, R.raw.calc_key_add, 1))
        mSoundResource!!.put(
            tapSoundPool,
            mSoundPool!!.load(context, R.raw.keyboard_voice_four_star_generic, 1)
        )
        mSoundResource!!.put(
            centSoundPool,
            mSoundPool!!.load(context, R.raw.keyboard_voice_five_star_happy, 1)
        )
        mSoundResource!!.put(
            bracketSoundPool,
            mSoundPool!!.load(context, R.raw.keyboard_voice_default, 1)
        )
    }

    /**
     * A key with no map entry does nothing, not even stopping the current stream.
     */
    fun playSound(id: Any) {
        if (!CXSourceConfig.getInstance().isSoundOn) return
        if (mAudioManager == null) mAudioManager = CXMyApplication.appContext()
            .getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        if (mSoundResource!![id] != null) {
            mSoundPool!!.stop(mSoundStreamId)
            // Left and right volume are 1, priority is 0, loop is 0 (play once) and rate is 1; the
            // returned stream id replaces the stored one.
            mSoundStreamId = mSoundPool!!.play(
                mSoundResource!![id]!!, 1f,
                1f, 0, 0, 1f
            )
        }
    }

    /**
     * Sound comes first, then vibration, and each checks its own flag, so either can happen
     * without the other.
     */
    fun startSoundAndVibrator(key: Any) {
        playSound(key)
        playVibrate()
    }

    fun destory() {
        if (mAudioManager != null) mAudioManager = null
        // After release the pool is set to null, so the next init builds a new one.
        if (mSoundPool != null) {
            mSoundPool!!.release()
            mSoundPool = null
        }
        if (mSoundResource != null) {
            mSoundResource!!.clear()
            mSoundResource = null
        }
        if (mVibrator != null) {
            mVibrator!!.cancel()
            mVibrator = null
        }
    }
}
