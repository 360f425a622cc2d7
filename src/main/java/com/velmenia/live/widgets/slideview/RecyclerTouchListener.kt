package com.velmenia.live.widgets.slideview

import android.app.Activity
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Swipe-to-reveal for list rows. A row's foreground is its SlideGroupView; it can be dragged
 * sideways only while it carries a tag (the row's item), uncovering the option area behind it,
 * optionViewWidth pixels wide. A drag past half that width leaves the row open, otherwise it
 * closes again; HideCallback hears (tag, true) when a row opens and (tag, false) when it closes.
 * While a row is open, a tap on one of its option views calls ItemListener.onRowAction(position,
 * viewId) and closes the row; any other touch just closes it. A drag that starts on a view whose
 * id was given to setSwipeIgnoredIds never swipes.
 */
class RecyclerTouchListener(activity: Activity, private val recyclerView: RecyclerView) :
    RecyclerView.OnItemTouchListener {

    interface ItemListener {
        fun onRowAction(pos: Int, type: Int)
    }

    interface HideCallback {
        fun onHide(item: Any, hide: Boolean)
    }

    private val touchSlop = ViewConfiguration.get(activity).scaledTouchSlop
    private var ignoredIds: Set<Int> = emptySet()
    private var optionIds: List<Int> = emptyList()
    private var itemListener: ItemListener? = null
    private var hideCallback: HideCallback? = null
    private var optionViewWidth = 0

    private var downX = 0f
    private var downY = 0f
    private var startTranslation = 0f
    private var touchedRow: View? = null
    private var touchedForeground: View? = null
    private var swipeAllowed = false
    private var swiping = false
    private var openRow: View? = null

    fun setSwipeIgnoredIds(vararg ids: Int) {
        ignoredIds = ids.toSet()
    }

    fun setOptionViews(firstViewId: Int, secondViewId: Int, listener: ItemListener) {
        optionIds = listOf(firstViewId, secondViewId)
        itemListener = listener
    }

    fun setOptionViewWidth(width: Int) {
        optionViewWidth = width
    }

    fun setHideCallback(callback: HideCallback) {
        hideCallback = callback
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x
                downY = e.y
                swiping = false
                val row = rv.findChildViewUnder(e.x, e.y)
                val open = openRow
                if (open != null && open !== row) {
                    // A touch anywhere else closes the open row and goes no further.
                    closeRow(open)
                    touchedRow = null
                    return true
                }
                touchedRow = row
                touchedForeground = row?.let { findForeground(it) }
                startTranslation = touchedForeground?.translationX ?: 0f
                swipeAllowed = touchedForeground?.tag != null && optionViewWidth > 0 &&
                        ignoredIds.none { id -> row?.findViewById<View>(id)?.let { hit(it, e) } == true }
                if (open != null && open === row && !hit(touchedForeground!!, e)) {
                    // A touch on the uncovered option area of the open row.
                    return true
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = e.x - downX
                val dy = e.y - downY
                if (swipeAllowed && !swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    swiping = true
                    rv.parent?.requestDisallowInterceptTouchEvent(true)
                    return true
                }
            }
        }
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        val row = touchedRow ?: return
        val foreground = touchedForeground ?: return
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE -> if (swiping) {
                foreground.translationX = clamp(startTranslation + e.x - downX)
            }
            MotionEvent.ACTION_UP -> {
                if (swiping) {
                    settle(row, foreground)
                } else if (openRow === row) {
                    // A tap on the open row: an option view hit runs its action.
                    val position = rv.getChildAdapterPosition(row)
                    val option = optionIds.firstOrNull { id -> row.findViewById<View>(id)?.let { hit(it, e) } == true }
                    closeRow(row)
                    if (option != null && position != RecyclerView.NO_POSITION) {
                        itemListener?.onRowAction(position, option)
                    }
                }
                swiping = false
            }
            MotionEvent.ACTION_CANCEL -> {
                if (swiping) settle(row, foreground)
                swiping = false
            }
        }
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    /** Opens the row when dragged past half the option width, closes it otherwise. */
    private fun settle(row: View, foreground: View) {
        if (Math.abs(foreground.translationX) > optionViewWidth / 2f) {
            foreground.animate().translationX(openOffset()).setDuration(ANIMATION_MS).start()
            if (openRow !== row) {
                openRow = row
                foreground.tag?.let { hideCallback?.onHide(it, true) }
            }
        } else {
            closeRow(row)
        }
    }

    private fun closeRow(row: View) {
        val foreground = findForeground(row)
        foreground?.animate()?.translationX(0f)?.setDuration(ANIMATION_MS)?.start()
        if (openRow === row) {
            openRow = null
            foreground?.tag?.let { hideCallback?.onHide(it, false) }
        }
    }

    /** The foreground slides toward the start edge: left, or right in a right-to-left layout. */
    private fun openOffset(): Float =
        if (recyclerView.layoutDirection == View.LAYOUT_DIRECTION_RTL) optionViewWidth.toFloat() else -optionViewWidth.toFloat()

    private fun clamp(translation: Float): Float {
        val open = openOffset()
        return if (open < 0) translation.coerceIn(open, 0f) else translation.coerceIn(0f, open)
    }

    private fun findForeground(view: View): View? {
        if (view is SlideGroupView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                findForeground(view.getChildAt(i))?.let { return it }
            }
        }
        return null
    }

    /** Whether the event, in RecyclerView coordinates, falls on the view as it is drawn. */
    private fun hit(view: View, e: MotionEvent): Boolean {
        if (!view.isShown) return false
        val rect = Rect()
        val origin = IntArray(2)
        recyclerView.getLocationOnScreen(origin)
        val screen = IntArray(2)
        view.getLocationOnScreen(screen)
        rect.set(screen[0], screen[1], screen[0] + view.width, screen[1] + view.height)
        return rect.contains((e.x + origin[0]).toInt(), (e.y + origin[1]).toInt())
    }

    companion object {
        private const val ANIMATION_MS = 150L
    }
}
