/*
 * Shows three contact lists (friends, follows, fans) in a tabbed ViewPager, with a bar asking the
 * user to turn on notifications. The launch extra "FROM" picks the starting tab, and the
 * right-hand text button is visible only while the second tab is current. Taps on that button
 * alternate between posting a sticky "complete" event and a plain "Launch" event on the default
 * EventBus. Each resume re-reads whether notifications are enabled, and the very first resume
 * shows a one-time guide dialog.
 */
package com.velmenia.live.business.contact

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.live.ContactGuideDialog
import app.live.NotificationEvent
import app.live.SharedPrefsUtil
import app.live.TabLayoutUtil
import com.velmenia.live.R
import com.velmenia.live.business.contact.fan.ContactFansFragmentNew
import com.velmenia.live.business.contact.follow.ContactFollowsFragmentNew
import com.velmenia.live.business.contact.friend.ContactFriendsFragment
import dotc.common.BaseActivity2
import kotlinx.android.synthetic.main.activity_contact.*
import org.greenrobot.eventbus.EventBus
import com.velmenia.live.core.utils.dp2px

class ContactActivity : BaseActivity2() {

    private var pagerAdapter: FragmentPagerAdapter? = null
    private var notificationsEnabled = false

    /**
     * Starting tab index from the launch intent; it is 0 (friends) when the extra is absent.
     */
    private var fromSource = 0
    /**
     * Starts true, and each tap on tv_right flips it, so the button alternates between its two
     * states.
     */
    private var isEditMode: Boolean = true

    companion object Launcher {
        /**
         * The from value becomes both the starting tab and the initial tv_right visibility, so it
         * is read as a tab index from 0 to 2.
         */
        fun start(context: Context, from: Int) {
            val intent = Intent(context, ContactActivity::class.java)
            intent.putExtra("FROM", from)
            context.startActivity(intent)
        }
    }

    private val fragmentList = ArrayList<Fragment>()

    override fun getLayoutId(): Int {
        return R.layout.activity_contact
    }

    override fun initView() {
        val intent = intent
        if (intent != null) {
            fromSource = intent.getIntExtra("FROM", 0)
        }
        // The page listener is added after setCurrentItem, so it does not fire for the starting
        // tab; this line covers opening directly on the follows tab.
        if (fromSource == 1) {
            tv_right.visibility = View.VISIBLE
        }
        TabLayoutUtil.setTabMargin(tabLayout, dp2px(10))
        setupViewPager()
        iv_left.setOnClickListener { onBackPressed() }
        tv_right.setOnClickListener { view: View ->
            if (isEditMode) {
                tv_right.text = resources.getString(R.string.complete)
                EventBus.getDefault().postSticky(NotificationEvent("complete"))
            } else {
                tv_right.text = resources.getString(R.string.launch_remind)
                EventBus.getDefault().post(NotificationEvent("Launch"))
            }
            isEditMode = !isEditMode
        }

        btn_open.setOnClickListener { openNotificationSettings() }

    }

    private fun setupViewPager() {
        fragmentList.add(ContactFriendsFragment())
        fragmentList.add(ContactFollowsFragmentNew())
        fragmentList.add(ContactFansFragmentNew())
        // A limit of 3 covers every page, so no tab fragment is destroyed when swiping between
        // tabs.
        viewpager.setOffscreenPageLimit(3)
        pagerAdapter = object : FragmentPagerAdapter(supportFragmentManager) {

            override fun getItem(position: Int): Fragment {
                // The modulo keeps any index within the list; with getCount fixed at 3 and three
                // fragments added, each position maps to itself.
                return fragmentList[position % fragmentList.size]
            }

            override fun getCount(): Int {
                return 3
            }

            override fun getPageTitle(position: Int): CharSequence? {
                when (position) {
                    0 -> {
                        return resources.getString(R.string.friends)
                    }
                    1 -> {
                        return resources.getString(R.string.follows)
                    }
                    2 -> {
                        return resources.getString(R.string.contact_fans)
                    }
                    else -> {
                    }
                }
                return ""
            }
        }


        viewpager.setAdapter(pagerAdapter)
        tabLayout.setupWithViewPager(viewpager)
        viewpager.setCurrentItem(fromSource)

        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageScrollStateChanged(state: Int) {}
            // Only the follows tab (position 1) shows tv_right, and the other two hide it.
            override fun onPageSelected(position: Int) {
                if (position == 1) {
                    tv_right.visibility = View.VISIBLE
                } else {
                    tv_right.visibility = View.GONE
                }
            }
        })
    }


    override fun loadData() {}

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the banner hides once the user comes back after enabling
        // notifications in system settings.
        updateNotificationBanner()

        // TextUtils.isEmpty is also true for a missing (null) value, and the non-empty marker
        // written next keeps the guide from showing again.
        if (TextUtils.isEmpty(SharedPrefsUtil.getInstance().getString("contactGuide"))){
            ContactGuideDialog().show(supportFragmentManager,"dialog")
            SharedPrefsUtil.getInstance().putString("contactGuide" , "contactGuide")
        }
    }

    private fun updateNotificationBanner() {
        notificationsEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled()
        if (!notificationsEnabled){
            cl_open_message.visibility = View.VISIBLE
        }else{
            cl_open_message.visibility = View.GONE
        }
    }

    /**
     * Opens this app's notification settings; if starting that screen throws, it falls back to the
     * app details screen using a package: URI.
     */
    private fun openNotificationSettings() {
        try {
            val intent = Intent().apply {
                action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                putExtra(Settings.EXTRA_CHANNEL_ID, applicationInfo.uid)
            }
            intent.putExtra("app_package", packageName)
            intent.putExtra("app_uid", applicationInfo.uid)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", packageName, null)
            startActivity(intent)
        }
    }

}
