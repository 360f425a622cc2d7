package app.live

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * Pages over ready-made views, one page per view. With removeOnDestroy, a page's view is taken out
 * of the pager when the pager lets it go; otherwise it stays attached once shown.
 */
class ImagePagerAdapter(
    private val context: Context,
    private val views: List<View>,
    private val removeOnDestroy: Boolean
) : PagerAdapter() {

    override fun getCount(): Int = views.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = views[position]
        if (view.parent == null) {
            container.addView(view)
        }
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        if (removeOnDestroy) {
            container.removeView(obj as View)
        }
    }
}
