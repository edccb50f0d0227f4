/*
 * Stand-in for the unserved library com.chauthai.swipereveallayout:swipe-reveal-layout
 * (SwipeRevealLayout), not on a registry reachable here. Only what the app calls:
 * setLockDrag, setSwipeListener with SwipeListener, open and close (used by ViewBinderHelper).
 */
package com.chauthai.swipereveallayout

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import kotlin.math.abs

/**
 * A row that slides sideways to reveal actions. Child 0 is the main view, as wide as the layout;
 * child 1 is the secondary view (the actions), placed just past the main view's right edge.
 * Dragging the row to the left moves both and reveals the secondary view; let go past half its
 * width (or flung to the left) the row opens, otherwise it closes.
 */
class SwipeRevealLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    interface SwipeListener {
        fun onClosed(view: SwipeRevealLayout?)
        fun onOpened(view: SwipeRevealLayout?)
        fun onSlide(view: SwipeRevealLayout?, slideOffset: Float)
    }

    private var swipeListener: SwipeListener? = null

    /** Told when a drag or animation leaves the row open (true) or closed (false). */
    internal var stateChangeListener: ((Boolean) -> Unit)? = null

    private var lockDrag = false

    /** How far the row is slid to the left, 0 (closed) to the secondary view's width (open). */
    private var offset = 0

    private var isOpen = false

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val minFlingVelocity = ViewConfiguration.get(context).scaledMinimumFlingVelocity
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var dragging = false
    private var velocityTracker: VelocityTracker? = null
    private var animator: ValueAnimator? = null

    /**
     * No XML attribute is read, so the secondary view always sits to the right of the main view;
     * the library reads settings such as dragEdge and mode from attrs.
     */
    private val mainView: View? get() = if (childCount > 0) getChildAt(0) else null
    private val secondaryView: View? get() = if (childCount > 1) getChildAt(1) else null
    private val openOffset: Int get() = secondaryView?.measuredWidth ?: 0

    fun setSwipeListener(listener: SwipeListener?) {
        swipeListener = listener
    }

    /** true: the row cannot be dragged (open and close still work). */
    fun setLockDrag(lock: Boolean) {
        lockDrag = lock
    }

    fun open(animation: Boolean) {
        moveTo(true, animation)
    }

    fun close(animation: Boolean) {
        moveTo(false, animation)
    }

    private fun moveTo(open: Boolean, animation: Boolean) {
        animator?.cancel()
        if (!animation) {
            // Set at once, as when a row is bound: no callbacks.
            isOpen = open
            offset = if (open) openOffset else 0
            requestLayout()
            return
        }
        val target = if (open) openOffset else 0
        animator = ValueAnimator.ofInt(offset, target).apply {
            duration = 200
            addUpdateListener { setOffset(it.animatedValue as Int) }
            start()
        }
        settle(open)
    }

    private fun setOffset(newOffset: Int) {
        offset = newOffset.coerceIn(0, openOffset)
        layoutChildren()
        swipeListener?.onSlide(this, if (openOffset == 0) 0f else offset.toFloat() / openOffset)
    }

    private fun settle(open: Boolean) {
        if (open == isOpen) return
        isOpen = open
        stateChangeListener?.invoke(open)
        if (open) swipeListener?.onOpened(this) else swipeListener?.onClosed(this)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val main = mainView
        val secondary = secondaryView
        var width = 0
        var height = 0
        if (main != null) {
            measureChild(main, widthMeasureSpec, heightMeasureSpec)
            width = main.measuredWidth
            height = main.measuredHeight
        }
        if (secondary != null) {
            measureChild(secondary, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST), heightMeasureSpec)
            height = maxOf(height, secondary.measuredHeight)
        }
        width = resolveSize(maxOf(width, suggestedMinimumWidth), widthMeasureSpec)
        height = resolveSize(maxOf(height, suggestedMinimumHeight), heightMeasureSpec)
        setMeasuredDimension(width, height)
        // Both children take the row's height.
        for (child in listOfNotNull(main, secondary)) {
            if (child.measuredHeight != height) {
                child.measure(
                    MeasureSpec.makeMeasureSpec(if (child === main) width else child.measuredWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                )
            } else if (child === main && child.measuredWidth != width) {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
            }
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        offset = if (isOpen) openOffset else offset.coerceIn(0, openOffset)
        layoutChildren()
    }

    private fun layoutChildren() {
        val main = mainView ?: return
        main.layout(-offset, 0, -offset + main.measuredWidth, main.measuredHeight)
        secondaryView?.let {
            it.layout(main.right, 0, main.right + it.measuredWidth, it.measuredHeight)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (lockDrag || secondaryView == null) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                lastX = ev.x
                dragging = false
                trackVelocity(ev, true)
            }
            MotionEvent.ACTION_MOVE -> {
                trackVelocity(ev, false)
                if (!dragging) startDragIfSideways(ev)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragging = false
        }
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (lockDrag || secondaryView == null) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                lastX = event.x
                dragging = false
                trackVelocity(event, true)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                trackVelocity(event, false)
                if (!dragging) startDragIfSideways(event)
                if (dragging) {
                    animator?.cancel()
                    setOffset(offset + (lastX - event.x).toInt())
                    lastX = event.x
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    trackVelocity(event, false)
                    val tracker = velocityTracker
                    tracker?.computeCurrentVelocity(1000)
                    val velocityX = tracker?.xVelocity ?: 0f
                    val open = when {
                        velocityX < -minFlingVelocity -> true
                        velocityX > minFlingVelocity -> false
                        else -> offset > openOffset / 2
                    }
                    dragging = false
                    moveTo(open, true)
                }
                velocityTracker?.recycle()
                velocityTracker = null
                return true
            }
        }
        return true
    }

    private fun startDragIfSideways(ev: MotionEvent) {
        val dx = ev.x - downX
        val dy = ev.y - downY
        if (abs(dx) > touchSlop && abs(dx) > abs(dy)) {
            dragging = true
            lastX = ev.x
            parent?.requestDisallowInterceptTouchEvent(true)
        }
    }

    private fun trackVelocity(ev: MotionEvent, reset: Boolean) {
        if (reset || velocityTracker == null) {
            velocityTracker?.recycle()
            velocityTracker = VelocityTracker.obtain()
        }
        velocityTracker?.addMovement(ev)
    }
}
