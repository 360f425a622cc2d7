/*
 * Turns taps and long presses on a RecyclerView into item callbacks. Touch events are fed to a
 * GestureDetector, and the child view under the event point is resolved to its ViewHolder.
 * Subclasses supply onItemClick and onItemLongClick.
 */
package app.live

import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

abstract class RecyclerGestureListener(private val recyclerView: RecyclerView) : RecyclerView.OnItemTouchListener {

    private val gestureDetector = GestureDetector(recyclerView.context, GestureHandler())

    /**
     * Every event passes through the detector, yet false is returned, so the RecyclerView never
     * claims the gesture and children and scrolling behave as usual.
     */
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(e)
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        gestureDetector.onTouchEvent(e)
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }

    abstract fun onItemClick(viewHolder: RecyclerView.ViewHolder)

    abstract fun onItemLongClick(viewHolder: RecyclerView.ViewHolder)

    inner class GestureHandler : GestureDetector.SimpleOnGestureListener() {

        override fun onLongPress(e: MotionEvent) {
            recyclerView.findChildViewUnder(e.x, e.y)?.let {
                onItemLongClick(recyclerView.getChildViewHolder(it))
            }
        }

        // A tap outside any child finds no view and calls nothing; returning true marks the tap as
        // handled.
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            recyclerView.findChildViewUnder(e.x, e.y)?.let {
                onItemClick(recyclerView.getChildViewHolder(it))
            }
            return true
        }
    }
}
