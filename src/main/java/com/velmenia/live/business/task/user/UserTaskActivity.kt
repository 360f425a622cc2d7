/*
 * Shows the user's tasks as tabbed pages: check-in, an optional newbie tab, and daily. The newbie
 * tab appears only when the logged-in user's newComerMissionFlag is 1. initViews builds the pager
 * first and then styles the tabs it produced. The toolbar's right button toggles a tip view with
 * scale animations. While the activity is resumed, it listens on EventBus for sticky
 * UpdateViewEvents that show or hide the red dot on the newbie or daily tab.
 */
package com.velmenia.live.business.task.user

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import app.live.AppConfig
import app.live.StatusBarUtil
import app.live.UpdateViewEvent
import app.live.UserTaskPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.ruffian.library.widget.RTextView
import com.velmenia.live.R
import com.velmenia.live.ui.PureBaseActivity
import kotlinx.android.synthetic.main.activity_user_task.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserTaskActivity : PureBaseActivity() {

    companion object{
        /**
         * Launches the screen with a plain intent and no extras.
         */
        fun start(cxt: Context) {
            val intent = Intent(cxt, UserTaskActivity::class.java)
            cxt.startActivity(intent)
        }
    }

    private fun setupTabs(newComerMissionFlag: Int) {
        // The titles list decides how many tabs are styled. A flag of 1 gives three tabs:
        // check-in, newbie and daily. Any other value gives two: check-in and daily. getTabAt
        // returns null for an index the pager did not create, and the ?. chain then skips it.
        val tabTitles = arrayListOf<String>()
        tabTitles.add(getString(R.string.check_in_title_user_task))
        if(newComerMissionFlag == 1){
            tabTitles.add(getString(R.string.newbie_user_task))
        }
        tabTitles.add(getString(R.string.daily_user_task))
        val tabCount = tabTitles.size
        tabLayout.apply {
            //自定义view
            for (index in 0 until tabCount) {
                getTabAt(index)?.setCustomView(R.layout.tab_user_task)
                getTabAt(index)?.customView?.findViewById<TextView>(R.id.title_tab_user_task)?.text = tabTitles[index]
                // Index 1 is styled as the selected tab to match viewpager.currentItem = 1 from
                // setupViewPager. That tab is the newbie tab when the flag is 1 and the daily tab
                // otherwise. Its dot starts hidden.
                if(index == 1){
                    getTabAt(index)?.customView?.findViewById<TextView>(R.id.title_tab_user_task)?.setTextColor(Color.parseColor("#32CEFE"))
                    getTabAt(index)?.customView?.findViewById<RTextView>(R.id.tab_item_indicator)?.visibility = View.VISIBLE
                    getTabAt(index)?.customView?.findViewById<ImageView>(R.id.dot_img_user_task)?.visibility = View.GONE
                }

            }
            // Selecting a tab recolors its title, shows its indicator and moves the pager to that
            // tab's position. Unselecting greys the title and makes the indicator INVISIBLE, so it
            // keeps its layout space and the tab width does not jump.
            setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabUnselected(tab: TabLayout.Tab) {
                    tab.customView?.findViewById<TextView>(R.id.title_tab_user_task)?.setTextColor(Color.parseColor("#999999"))
                    tab.customView?.findViewById<RTextView>(R.id.tab_item_indicator)?.visibility = View.INVISIBLE
                }

                override fun onTabSelected(tab: TabLayout.Tab) {
                    tab.customView?.findViewById<TextView>(R.id.title_tab_user_task)?.setTextColor(Color.parseColor("#32CEFE"))
                    viewpager.currentItem = tab.position
                    tab.customView?.findViewById<RTextView>(R.id.tab_item_indicator)?.visibility = View.VISIBLE
                }

                override fun onTabReselected(tab: TabLayout.Tab) {

                }
            })
        }

    }

    private fun setupViewPager(newComerMissionFlag: Int) {
        // Receives the same flag as setupTabs, together with the fragment manager and this
        // activity.
        val adapter = UserTaskPagerAdapter(
            supportFragmentManager,
            1,
            this@UserTaskActivity,
            newComerMissionFlag
        )
        viewpager.adapter = adapter
        // Linking rebuilds the tabs from the adapter, replacing any tabs already present.
        tabLayout.setupWithViewPager(viewpager)
        // Opens on the second page rather than the check-in page.
        viewpager.currentItem = 1
    }

    private fun initViews() {
        StatusBarUtil.setStatusBarColor(this, R.color.white)
        StatusBarUtil.setLightMode(true, this)
        toolbar.setOnRightClickListener {
            toggleTip()
        }

        val userBean = AppConfig.getInstance().userBean
        val newComerMissionFlag = userBean.newComerMissionFlag
        // The pager must be set up before the tabs. setupWithViewPager recreates every tab, which
        // would discard custom views set earlier.
        setupViewPager(newComerMissionFlag)
        setupTabs(newComerMissionFlag)
    }

    //切换提示的显示与隐藏
    private fun toggleTip() {
        // Showing is immediate and then scales in. Hiding waits for the scale-out animation to end
        // before setting GONE, so the tip stays visible while it shrinks.
        if (tip_view.visibility == View.GONE) {
            tip_view.visibility = View.VISIBLE

            val animation: Animation = AnimationUtils.loadAnimation(this, R.anim.scale_in_user_task)
            tip_view.startAnimation(animation)
        } else {
            val animation: Animation = AnimationUtils.loadAnimation(this, R.anim.scale_out_user_task)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(anim: Animation) {}
                override fun onAnimationRepeat(anim: Animation) {}
                override fun onAnimationEnd(anim: Animation) {
                    tip_view.visibility = View.GONE
                }
            })
            tip_view.startAnimation(animation)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_task)
        initViews()
    }

    /**
     * Because the subscription is sticky, an event posted while the activity was not registered is
     * delivered as soon as onResume registers it. Removing the event at once keeps it from being
     * delivered again on the next resume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onDialogEvent(updateViewEvent: UpdateViewEvent) {
        EventBus.getDefault().removeStickyEvent(updateViewEvent)
        val tabCount = tabLayout.tabCount
        // masterFlag is the daily tab's index. With 2 tabs, check-in and daily, it is 1. With 3
        // tabs, check-in, newbie and daily, it is 2.
        val masterFlag = when (tabCount) {
            2 -> {
                1
            }
            else -> {
                2
            }
        }
        // The newcomer events always target index 1, which is the newbie tab only when three tabs
        // exist. Any other type string is ignored.
        when (updateViewEvent.type) {
            "NEW_COMERT_GIFT_FLAG_1_EVENT" -> {
                tabLayout.getTabAt(1)?.customView?.findViewById<ImageView>(R.id.dot_img_user_task)?.visibility =
                    View.VISIBLE
            }
            "DAY_GIFT_FLAG_0_EVENT" -> {
                tabLayout.getTabAt(masterFlag)?.customView?.findViewById<ImageView>(R.id.dot_img_user_task)?.visibility =
                    View.GONE
            }
            "DAY_GIFT_FLAG_1_EVENT" -> {
                tabLayout.getTabAt(masterFlag)?.customView?.findViewById<ImageView>(R.id.dot_img_user_task)?.visibility =
                    View.VISIBLE
            }
            "NEW_COMERT_GIFT_FLAG_0_EVENT" -> {
                tabLayout.getTabAt(1)?.customView?.findViewById<ImageView>(R.id.dot_img_user_task)?.visibility =
                    View.GONE
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Registration lasts from onResume to onPause. Events posted in between run on the main
        // thread, and sticky ones posted while paused are delivered at the next resume.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }
}
