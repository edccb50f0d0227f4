/*
 * Base for centred dialogs sized as a share of the screen width. onCreate sets the layout, width
 * and gravity before calling init; onStart plays the enter animation on each show; dismiss waits
 * for any exit animation to end before closing.
 */
package com.xw.callshow.supershow.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.xw.callshow.supershow.R

/**
 * A centred dialog whose subclass gives its layout, its width as a share of the screen width and
 * optional enter and exit animations (played on the content view); init runs once the layout is
 * set.
 */
abstract class CXBaseDialog(context: Context) : Dialog(context, R.style.CustomDialog) {

    abstract fun getContentViewId(): Int

    abstract fun setWidthScale(): Float

    abstract fun setEnterAnim(): AnimatorSet?

    abstract fun setExitAnim(): AnimatorSet?

    abstract fun init()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getContentViewId())
        val window = window!!
        val lp = window.attributes
        lp.gravity = Gravity.CENTER
        // Worked case: a 1080-pixel-wide screen with a scale of 0.8 gives 864 pixels, truncated
        // toward zero.
        lp.width = (context.resources.displayMetrics.widthPixels * setWidthScale()).toInt()
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        // Assigning attributes back is what makes the window apply the changed width and gravity.
        window.attributes = lp
        // Runs after setContentView, so subclasses can call findViewById inside init.
        init()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs on every show, so the enter animation plays each time the dialog appears.
        setEnterAnim()?.let {
            // Targets the window's content container, so the whole layout animates.
            it.setTarget(findViewById<View>(android.R.id.content))
            it.start()
        }
    }

    override fun dismiss() {
        // Asked for on every dismiss; null closes the dialog at once.
        val exitAnim = setExitAnim()
        if (exitAnim == null) {
            super.dismiss()
        } else {
            exitAnim.setTarget(findViewById<View>(android.R.id.content))
            exitAnim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Calls Dialog's own dismiss; calling the overridden one would start the exit
                    // animation again instead of closing.
                    super@CXBaseDialog.dismiss()
                }
            })
            exitAnim.start()
        }
    }
}
