/*
 * Shows either the follows list or the fans list of one member in a single frame. start passes the
 * type and member id as extras. initView picks the fragment and toolbar title from the type and
 * puts that fragment into the frame. The type is also stored in the companion field contactType,
 * which every instance shares.
 */
package com.velmenia.live.business.personal

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentManager
import app.live.DelayedLoadFragment
import com.velmenia.live.R
import com.velmenia.live.business.contact.fan.ContactFansFragmentNew
import com.velmenia.live.business.contact.follow.ContactFollowsFragmentNew
import dotc.common.BaseActivity2
import kotlinx.android.synthetic.main.activity_unico_personal_info_contact.*

class UnicoPersonalInfoContactActivity : BaseActivity2() {

    private lateinit var mFragmentManager: FragmentManager
    private var memberId: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_unico_personal_info_contact
    }

    override fun initView() {
        // A missing type becomes "fans", and any value other than "follow" also takes the fans
        // branch below.
        contactType = intent.getStringExtra("type") ?: "fans"
        // A missing id reaches the fragment as -1.
        memberId = intent.getIntExtra("memberId", -1)

        val currentFragment: DelayedLoadFragment

        when (contactType) {

            "follow" -> {
                //关注
                currentFragment = ContactFollowsFragmentNew.newInstance(memberId)
                personal_info_contact_toolbar.setTitle(resources.getString(R.string.follows))
            }

            else -> {
                //粉丝
                currentFragment = ContactFansFragmentNew.newInstance(memberId)
                personal_info_contact_toolbar.setTitle(resources.getString(R.string.contact_fans))
            }

        }

        mFragmentManager = supportFragmentManager
        val transaction = mFragmentManager.beginTransaction()

        // replace leaves only this fragment in the frame.
        transaction.replace(R.id.personal_info_contact_frame, currentFragment)
        transaction.commit()
    }

    override fun loadData() {

    }

    companion object Launcher {

        @JvmField
        var contactType: String = "fans"

        fun start(context: Context, type: String, memberId: Int) {
            val intent = Intent(context, UnicoPersonalInfoContactActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("memberId", memberId)
            context.startActivity(intent)
        }

    }

}
