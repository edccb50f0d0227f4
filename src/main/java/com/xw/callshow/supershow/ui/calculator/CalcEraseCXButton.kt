/*
 * A TextView that turns a long press into repeated clicks. At press, onTouchEvent posts a delayed
 * runnable on the main looper. The runnable reposts itself until release, cancel or detach removes
 * it. The repeated flag then decides whether the release still counts as a tap.
 */
package com.xw.callshow.supershow.ui.calculator

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.TextView

/**
 * Erase key: a tap erases one step through its click listener; holding it down erases again
 * every 100 ms after the first 500 ms, and the release then adds no extra click.
 */
@SuppressLint("AppCompatCustomView")
class CalcEraseCXButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

    private val repeatHandler = Handler(Looper.getMainLooper())
    /**
     * Only repeatErase sets this, and ACTION_DOWN clears it, so every new press starts as a plain
     * tap.
     */
    private var repeated = false
    private val repeatErase = object : Runnable {
        override fun run() {
            repeated = true
            performClick()
            repeatHandler.postDelayed(this, 100)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                repeated = false
                repeatHandler.postDelayed(repeatErase, 500)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                repeatHandler.removeCallbacks(repeatErase)
                if (repeated) {
                    // The held key has already erased: the release ends as a cancel, not a click.
                    event.action = MotionEvent.ACTION_CANCEL
                }
            }
        }
        // The base TextView still sees every event. An ACTION_UP that was not rewritten is what
        // produces the single click of a short tap.
        return super.onTouchEvent(event)
    }

    override fun onDetachedFromWindow() {
        // Stops the self-reposting runnable so it does not keep clicking a view that has left the
        // window.
        repeatHandler.removeCallbacks(repeatErase)
        super.onDetachedFromWindow()
    }
}
