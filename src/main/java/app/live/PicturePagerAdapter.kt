/*
 * Pager adapter that shows one zoomable picture per URL and keeps live page views in a SparseArray
 * keyed by position. instantiateItem inflates and registers a page, and destroyItem removes it
 * from both the container and the map. setPrimaryItem passes the current page's image view to the
 * GalleryViewPager. Image taps, minus fast repeats, go to the optional click callback.
 */
package app.live

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.velmenia.live.R
import com.velmenia.live.widgets.photogallery.GalleryViewPager
import com.velmenia.live.widgets.photogallery.TouchImageLayout

class PicturePagerAdapter(context: Context, data: List<String>) : ItemPagerAdapter<String>(context, data) {

    /**
     * Holds a page only between instantiateItem and destroyItem for the same position.
     */
    private val views = SparseArray<View>()

    /**
     * Receives Unit on each accepted image tap, and while it is null, taps do nothing.
     */
    private var imageClickCallback : ((Unit) -> Unit)? = null

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
        views.remove(position)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(getContext())
                .inflate(R.layout.item_picture_pager, null)
        val imageLayout = view.findViewById(R.id.iv_touch_image) as TouchImageLayout
        // The position indexes the URL list directly, so it must be within getItems().
        imageLayout.setUrl(getItems()[position])
        views.put(position, view)
        imageLayout.listener = object : ActionCallback{
            override fun onAction() {
                if (ClickGuard.isFastDoubleClick()){
                    return
                }
                imageClickCallback?.invoke(Unit)
            }
        }
        container.addView(view)
        return view
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, view: Any) {
        super.setPrimaryItem(container, position, view)
        // Requires the container to be a GalleryViewPager, since the cast fails otherwise.
        val imageLayout = (view as View).findViewById(R.id.iv_touch_image) as TouchImageLayout
        (container as GalleryViewPager).primaryItem = imageLayout.imageView
    }

    fun setImageClickCallback(callback: ((Unit) -> Unit)?) {
        this.imageClickCallback = callback
    }
}
