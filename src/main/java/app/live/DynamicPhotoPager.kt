/*
 * A ViewPager that shows one centre-cropped image per DynamicImgItem and turns taps into listener
 * calls. set() replaces the shared photos list and notifies the adapter, which builds each page
 * from that list. Every touch goes to a GestureDetector in dispatchTouchEvent before the pager
 * handles it, so taps are seen while swiping still works. setListener can be called at any time;
 * with no listener, taps do nothing.
 */
package app.live

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.velmenia.live.data.been.dynamic.DynamicImgItem

/**
 * Photo pager of a moment. A single tap reports the photo shown; a double tap reports an item whose
 * imgUrl is "DOUBLE_CLICK_TO_PRAISE".
 */
class DynamicPhotoPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    private val photos = mutableListOf<DynamicImgItem>()
    private var listener: ((DynamicImgItem) -> Unit)? = null

    /**
     * onSingleTapConfirmed fires only after the double-tap timeout passes with no second tap, so a
     * double tap reports praise without also reporting a photo.
     */
    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
            // With no photos, currentItem is 0 and getOrNull returns null, so nothing is reported.
            photos.getOrNull(currentItem)?.let { listener?.invoke(it) }
            return true
        }

        override fun onDoubleTap(e: MotionEvent?): Boolean {
            listener?.invoke(DynamicImgItem(imgUrl = "DOUBLE_CLICK_TO_PRAISE"))
            return true
        }
    })

    private val pagerAdapter = object : PagerAdapter() {
        override fun getCount(): Int = photos.size

        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        // Each page gets a new ImageView; views are not reused between pages.
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val image = ImageView(container.context)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            GlideImageLoader.loadImage(photos[position].imgUrl, image)
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return image
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so a new list
        // from set() shows new images instead of the old views.
        override fun getItemPosition(obj: Any): Int = PagerAdapter.POSITION_NONE
    }

    init {
        adapter = pagerAdapter
    }

    /** True while no photo has been set. */
    fun isEmpty(): Boolean = photos.isEmpty()

    fun set(list: List<DynamicImgItem>) {
        photos.clear()
        photos.addAll(list)
        pagerAdapter.notifyDataSetChanged()
    }

    fun setListener(listener: ((DynamicImgItem) -> Unit)?) {
        this.listener = listener
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The detector's result is ignored and the event always goes on to the ViewPager, so it
        // still pages.
        detector.onTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }
}
