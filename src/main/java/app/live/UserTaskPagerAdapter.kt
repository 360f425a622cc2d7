package app.live

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.velmenia.live.R
import com.velmenia.live.business.task.user.outliveroom.checkin.CheckInFragment

/**
 * Pages of the user task screen, in the order of its tab titles: check-in, then the newcomer tasks
 * only when newComerFlag is 1, then the daily tasks.
 */
class UserTaskPagerAdapter(fm: FragmentManager, behavior: Int, private val context: Context, newComerFlag: Int) :
    FragmentPagerAdapter(fm, behavior) {

    private val pages: List<Int> =
        if (newComerFlag == 1) listOf(PAGE_CHECK_IN, PAGE_NOVICE, PAGE_DAY) else listOf(PAGE_CHECK_IN, PAGE_DAY)

    override fun getCount(): Int = pages.size

    override fun getItem(position: Int): Fragment = when (pages[position]) {
        PAGE_CHECK_IN -> CheckInFragment()
        PAGE_NOVICE -> NoviceTaskFragment()
        else -> DayTaskFragment()
    }

    override fun getPageTitle(position: Int): CharSequence = context.getString(
        when (pages[position]) {
            PAGE_CHECK_IN -> R.string.check_in_title_user_task
            PAGE_NOVICE -> R.string.newbie_user_task
            else -> R.string.daily_user_task
        }
    )

    private companion object {
        const val PAGE_CHECK_IN = 0
        const val PAGE_NOVICE = 1
        const val PAGE_DAY = 2
    }
}
