/*
 * Detects the soft keyboard opening and closing by tracking the height of the window's visible
 * frame. addLayoutListener attaches checkKeyboardHeight to the decor view's global layout
 * callbacks, and removeLayoutListener detaches the stored callback. checkLayoutChanged runs the
 * same check on demand. Each detected change is posted as a show or hide event and is also passed
 * to every registered KeyBoardListener. The baseline and previous heights live in this singleton,
 * so they carry over from one activity to the next.
 */
package com.velmenia.live.business.live.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import app.live.DebugLogger
import app.live.SoftKeyBoardHideEvent
import app.live.SoftKeyBoardShowEvent as SoftKeyboardShowEvent
import com.velmenia.live.core.utils.postEvent

object SoftKeyBoardHelper {

    interface KeyBoardListener {
        fun onKeyboardShow(height: Int)
        fun onKeyboardHide(height: Int)
    }

    /**
     * Visible height in pixels at the last accepted change. A value of 0 means nothing has been
     * measured yet.
     */
    private var lastVisibleHeight = 0
    private val logger by lazy { DebugLogger(SoftKeyBoardHelper::class.java.simpleName) }
    /**
     * Height from the first measurement. It is used to size the keyboard when only a small drop is
     * seen.
     */
    private var initialHeight = 0
    private val listeners = ArrayList<KeyBoardListener>()
    /**
     * Only the most recently added callback is kept, and removeLayoutListener unregisters that
     * one.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    fun removeLayoutListener(activity: Activity) {
        activity.window?.let { window ->
            window.decorView?.let { decorView ->

                layoutListener?.let { listener ->
                    decorView.viewTreeObserver?.removeOnGlobalLayoutListener(listener)
                }
            }
        }
    }

    fun removeListener(listener: KeyBoardListener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }

    fun addListener(listener: KeyBoardListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun addLayoutListener(activity: Activity) {
        activity.window?.let { window ->
            window.decorView?.let { view ->
                layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        checkKeyboardHeight(view)
                    }
                }

                view.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
            }
        }
    }

    fun checkLayoutChanged(activity: Activity) {
        logger.info("checkLayoutChanged")
        activity.window?.let { window ->
            window.decorView?.let { decorView ->
                checkKeyboardHeight(decorView)
            }
        }
    }

    // Compares the visible window height with the last one to detect the keyboard opening or closing
    private fun checkKeyboardHeight(view: View) {
        val rect = Rect()

        view.getWindowVisibleDisplayFrame(rect)

        val visibleHeight = rect.height()

        logger.info("onGlobalLayout visibleHeight $visibleHeight ")

        // A rise of 1 to 200 px falls through to the final branch and leaves lastVisibleHeight
        // unchanged, so later changes are measured from the older height.
        when {
            // The first reading only sets the baseline and reports nothing.
            lastVisibleHeight == 0 -> {
                initialHeight = visibleHeight
                lastVisibleHeight = visibleHeight
            }
            lastVisibleHeight == visibleHeight -> {
                // height unchanged
            }
            // A drop of more than 200 px counts as the keyboard appearing: a fall from 1800 to
            // 1100 reports 700.
            lastVisibleHeight - visibleHeight > 200 -> {
                val keyBoardHeight = lastVisibleHeight - visibleHeight

                logger.info("onGlobalLayout keyBoardShow $keyBoardHeight")

                postEvent(SoftKeyboardShowEvent(keyBoardHeight))
                // Iterates over a copy, so a listener can add or remove itself during the
                // callback.
                listeners.toList().forEach { it.onKeyboardShow(keyBoardHeight) }

                lastVisibleHeight = visibleHeight
            }
            // A rise of more than 200 px counts as the keyboard closing and reports the height
            // regained.
            visibleHeight - lastVisibleHeight > 200 -> {
                val keyBoardHeight = visibleHeight - lastVisibleHeight

                logger.info("onGlobalLayout keyBoardHide $keyBoardHeight")

                postEvent(SoftKeyBoardHideEvent(keyBoardHeight))
                listeners.toList().forEach { it.onKeyboardHide(keyBoardHeight) }

                lastVisibleHeight = visibleHeight
            }
            // A drop of 31 to 200 px is measured from the baseline instead: with a baseline of
            // 1800 and a fall from 1100 to 1000, it reports 800.
            lastVisibleHeight - visibleHeight > 30 -> {
                // smaller drop, e.g. a suggestion bar on top of the keyboard
                val keyBoardHeight = initialHeight - visibleHeight

                logger.info("onGlobalLayout keyBoardShow associate $keyBoardHeight")

                postEvent(SoftKeyboardShowEvent(keyBoardHeight))
                listeners.toList().forEach { it.onKeyboardShow(keyBoardHeight) }

                lastVisibleHeight = visibleHeight
            }
            else -> {
                // change too small to count
            }
        }
    }
}
