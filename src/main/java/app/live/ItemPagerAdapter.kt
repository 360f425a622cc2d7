package app.live

import android.content.Context
import android.view.View
import androidx.viewpager.widget.PagerAdapter

/**
 * A PagerAdapter over a fixed list of items; subclasses build the page views in instantiateItem.
 */
abstract class ItemPagerAdapter<T>(private val context: Context, items: List<T>) : PagerAdapter() {

    private val items: List<T> = ArrayList(items)

    fun getContext(): Context = context

    fun getItems(): List<T> = items

    override fun getCount(): Int = items.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj
}
