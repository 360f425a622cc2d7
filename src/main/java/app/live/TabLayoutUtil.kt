package app.live

import android.view.ViewGroup
import com.google.android.material.tabs.TabLayout

/**
 * Spacing of a TabLayout's tabs.
 */
object TabLayoutUtil {

    /**
     * Puts margin px on both sides of every tab. It is applied once the tabs are laid out, so it
     * also reaches the tabs that setupWithViewPager adds after this call.
     */
    @JvmStatic
    fun setTabMargin(tabLayout: TabLayout, margin: Int) {
        tabLayout.post {
            val strip = tabLayout.getChildAt(0) as? ViewGroup ?: return@post
            for (i in 0 until strip.childCount) {
                val tab = strip.getChildAt(i)
                val params = tab.layoutParams as? ViewGroup.MarginLayoutParams ?: continue
                params.leftMargin = margin
                params.rightMargin = margin
                tab.layoutParams = params
            }
            strip.invalidate()
        }
    }
}
