/*
 * Extends an RtlViewPager to report a tap when a touch ends within 10 pixels of where it began,
 * measured in raw screen coordinates. Every event is still passed on to the pager, so swiping
 * keeps working.
 */
package com.velmenia.live.business.personal.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.duolingo.open.rtlviewpager.RtlViewPager

class ClickViewPager :RtlViewPager{

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Null until setListener is called; taps before then are ignored.
     */
    private var listener : ClickListener? = null

    private var downX = 0f
    private var downY = 0f

    private var upX = 0f
    private var upY = 0f

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Compares the unmasked action, so only the first pointer's down and up match these
        // branches.
        when(ev.action){
            MotionEvent.ACTION_DOWN ->{
                downX = ev.rawX
                downY = ev.rawY
            }
            // Cancel also counts, so a cancelled short touch still fires onClick; for example,
            // moving 6 by 8 gives a distance of exactly 10, which is not a click.
            MotionEvent.ACTION_UP ,MotionEvent.ACTION_CANCEL-> {
                upX = ev.rawX
                upY = ev.rawY

                // a short way between down and up counts as a click
                if ((Math.sqrt((Math.abs(downX - upX) * Math.abs(downX - upX) + Math.abs(downY - upY) * Math.abs(downY - upY))
                                .toDouble())<10)){
                    listener?.onClick()
                }
            }
        }
        return super.onTouchEvent(ev)
    }

    fun setListener(listener: ClickListener) {
        this.listener = listener
    }

    interface ClickListener{
        fun onClick()
    }
}
