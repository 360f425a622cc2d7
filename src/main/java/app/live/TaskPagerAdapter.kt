/*
 * The pages list is fixed at construction and maps each position to a page code. The count, the
 * fragment and the title all read that list, so they stay in step: flag 1 gives two pages (novice
 * at 0, daily at 1), and any other flag gives only the daily page at 0.
 */
package app.live

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.velmenia.live.R

/**
 * Pages of the in-room task dialog: the newcomer tasks first when newComerFlag is 1, then the
 * daily tasks.
 */
class TaskPagerAdapter(fm: FragmentManager, behavior: Int, private val context: Context, newComerFlag: Int) :
    FragmentPagerAdapter(fm, behavior) {

    private val pages: List<Int> = if (newComerFlag == 1) listOf(PAGE_NOVICE, PAGE_DAY) else listOf(PAGE_DAY)

    override fun getCount(): Int = pages.size

    override fun getItem(position: Int): Fragment =
        if (pages[position] == PAGE_NOVICE) NoviceTaskFragment() else DayTaskFragment()

    override fun getPageTitle(position: Int): CharSequence =
        context.getString(if (pages[position] == PAGE_NOVICE) R.string.newbie_user_task else R.string.daily_user_task)

    private companion object {
        // These codes only tag entries of pages; they are not positions in the pager.
        const val PAGE_NOVICE = 0
        const val PAGE_DAY = 1
    }
}
