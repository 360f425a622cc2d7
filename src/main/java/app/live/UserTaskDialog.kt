/*
 * Shows a cancelable dialog with a tabbed pager of user tasks. It has a newbie tab first when the
 * user's newComerMissionFlag is 1, followed by a daily tab. onViewCreated builds the pager first,
 * because setupWithViewPager creates the tabs that setupTabs then styles. While the dialog is
 * started it listens on EventBus. An UpdateViewEvent either dismisses it or shows or hides the dot
 * image on a tab. A LiveEndEvent closes it.
 */
package app.live

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ruffian.library.widget.RTextView
import com.velmenia.live.R
import com.velmenia.live.ui.PureBaseDialogFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserTaskDialog : PureBaseDialogFragment() {
    /**
     * The adapter is recreated on each setupViewPager call.
     */
    var taskAdapter: TaskPagerAdapter? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_user_task, container, false)
    }

    /**
     * Because the subscription is sticky, the latest event posted before onStart is still
     * delivered on register. Removing it at once keeps it from being delivered again at the next
     * register.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onDialogEvent(event: UpdateViewEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        // A single tab means only the daily tab exists, so its dot is at index 0. With two tabs,
        // the daily dot is at index 1.
        val hasDayGift = view?.findViewById<TabLayout>(R.id.tabLayout)!!.tabCount == 1
        // DAY_GIFT events toggle the daily tab's dot. NEW_COMERT events always target tab 0. Any
        // other type is ignored.
        when (event.type) {
            "DIALOG_DISMISS_EVENT" -> dismiss()
            "DAY_GIFT_FLAG_0_EVENT" -> if (hasDayGift) requireView().findViewById<TabLayout>(R.id.tabLayout)!!.getTabAt(0)!!.customView!!.findViewById<ImageView>(R.id.dot_img_user_task)!!.visibility = View.GONE
            else requireView().findViewById<TabLayout>(R.id.tabLayout)!!.getTabAt(1)!!.customView!!.findViewById<ImageView>(R.id.dot_img_user_task)!!.visibility = View.GONE
            "DAY_GIFT_FLAG_1_EVENT" -> if (hasDayGift) requireView().findViewById<TabLayout>(R.id.tabLayout)!!.getTabAt(0)!!.customView!!.findViewById<ImageView>(R.id.dot_img_user_task)!!.visibility = View.VISIBLE
            else requireView().findViewById<TabLayout>(R.id.tabLayout)!!.getTabAt(1)!!.customView!!.findViewById<ImageView>(R.id.dot_img_user_task)!!.visibility = View.VISIBLE
            "NEW_COMERT_GIFT_FLAG_1_EVENT" -> requireView().findViewById<TabLayout>(R.id.tabLayout)!!.getTabAt(0)!!.customView!!.findViewById<ImageView>(R.id.dot_img_user_task)!!.visibility =
                    View.VISIBLE
            "NEW_COMERT_GIFT_FLAG_0_EVENT" -> requireView().findViewById<TabLayout>(R.id.tabLayout)!!.getTabAt(0)!!.customView!!.findViewById<ImageView>(R.id.dot_img_user_task)!!.visibility =
                    View.GONE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBus(event: LiveEndEvent) {
        dismiss()
    }

    override fun onStart() {
        super.onStart()
        // The dialog is registered only between onStart and onStop. While it is stopped, events
        // arrive only through the sticky path, so a LiveEndEvent posted then is not received.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun isCancelable(): Boolean {
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTabs()
    }

    fun initTabs() {
        // The flag is read once, when the view is created; a later change to it does not rebuild
        // the tabs.
        val type = AppConfig.getInstance().userBean.newComerMissionFlag
        setupViewPager(type)
        setupTabs(type)
    }

    fun setupViewPager(type: Int) {
        // Using the child fragment manager ties the pager's pages to this dialog.
        taskAdapter = TaskPagerAdapter(getChildFragmentManager(), 1, requireContext(), type)
        requireView().findViewById<ViewPager>(R.id.viewpager)!!.adapter = taskAdapter
        // The tabs are created here from the adapter. setupTabs later looks them up by index.
        requireView().findViewById<TabLayout>(R.id.tabLayout)!!.setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewpager))
        requireView().findViewById<ViewPager>(R.id.viewpager)!!.currentItem = 0
    }

    fun setupTabs(type: Int) {
        val titles = ArrayList<String>()
        // Example: a flag of 1 gives titles newbie and daily; any other value gives daily alone.
        // Each title needs a matching tab, because getTabAt(i)!! throws if there isn't one.
        if (type == 1) {
            titles.add(getString(R.string.newbie_user_task))
        }
        titles.add(getString(R.string.daily_user_task))
        for (i in 0 until titles.size) {
            val tab = requireView().findViewById<TabLayout>(R.id.tabLayout)!!.getTabAt(i)!!
            tab.setCustomView(R.layout.tab_user_task)

            var tabTitle: TextView = tab.customView!!.findViewById(R.id.title_tab_user_task)
            val tabIndicator: RTextView = tab.customView!!.findViewById(R.id.tab_item_indicator)

            tabTitle.text = titles[i]
            // The first tab starts with the selected look, a blue title and a visible indicator.
            // The other tabs keep the layout's defaults until the selection changes.
            if (i == 0) {
                tabTitle.setTextColor(Color.parseColor("#32CEFE"))
                tabIndicator.visibility = View.VISIBLE

            }
            // When there is only one tab, the indicator is hidden even though that tab is
            // selected.
            if (titles.size == 1) {
                tabIndicator.visibility = View.GONE
            }
        }
        // The listener is added after the initial styling, so the first tab's selected look comes
        // from the loop above, not from onTabSelected.
        requireView().findViewById<TabLayout>(R.id.tabLayout)!!.addOnTabSelectedListener(
                object : TabLayout.OnTabSelectedListener {
                    // A selection also moves the pager to the tab's position.
                    override fun onTabSelected(tab: TabLayout.Tab) {
                        val tabTitle: TextView = tab.customView!!.findViewById(R.id.title_tab_user_task)
                        tabTitle.setTextColor(Color.parseColor("#32CEFE"))
                        requireView().findViewById<ViewPager>(R.id.viewpager)!!.currentItem = tab.position
                        val tabIndicator: RTextView = tab.customView!!.findViewById(R.id.tab_item_indicator)
                        tabIndicator.visibility = View.VISIBLE
                    }

                    // An INVISIBLE indicator keeps its space, so the tab's width doesn't change
                    // when it is deselected.
                    override fun onTabUnselected(tab: TabLayout.Tab) {
                        val tabTitle = tab.customView!!.findViewById<TextView>(R.id.title_tab_user_task)
                        tabTitle.setTextColor(Color.parseColor("#999999"))
                        val tabIndicator: RTextView = tab.customView!!.findViewById(R.id.tab_item_indicator)
                        tabIndicator.visibility = View.INVISIBLE
                    }

                    override fun onTabReselected(tab: TabLayout.Tab) {
                        // Implemented mandatory callback
                    }
                }
        )
    }
}
