/*
 * Checks the Follow page of the Live tab against a test server that holds one followed member with
 * an open room, one followed member without a room, and one unfollowed member with a room. The
 * test builds that data on the server and opens the home screen at the Live tab's page 1. It pulls
 * to refresh until both kinds of row appear, then checks the rows, the two headers and where a
 * click on each row leads. Setup, sign-in and teardown come from LiveTabScreens.
 */
package com.velmenia.live

import androidx.appcompat.app.AlertDialog
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.live.ApiResultDataMapper
import app.live.AppConfig
import app.live.AppContextProvider
import app.live.PasswordEncoder
import app.live.SessionManager
import app.live.SharedPrefsUtil
import com.velmenia.live.ui.activity.AllCountryListActivity
import app.live.ExploreLabelViewHolder
import app.live.ExploreMoreViewHolder
import com.velmenia.live.business.explore.country.ExploreByLanguageActivity
import com.velmenia.live.business.explore.labellive.LiveByLabelActivity
import com.velmenia.live.business.home.HomeLiveFragment
import com.velmenia.live.business.home.dynamic.TopicDynamicActivity
import com.velmenia.live.business.home.explore.ExploreFragment
import com.velmenia.live.business.home.explore.viewholders.ExploreCountryViewHolder
import com.velmenia.live.business.home.follow.FollowFragment
import com.velmenia.live.business.home.follow.viewmodels.FollowOfflineViewHolder
import com.velmenia.live.business.home.line.LineFragment
import com.velmenia.live.business.home.party.PartyFragment
import com.velmenia.live.business.home.party.PartyViewHolder
import com.velmenia.live.business.home.pk.PKFragment
import com.velmenia.live.business.home.pk.PKViewHolder
import com.velmenia.live.business.home.popular.PopularBannerViewHolder
import com.velmenia.live.business.home.popular.PopularFragment
import com.velmenia.live.business.home.popular.PopularViewHolder
import com.velmenia.live.business.personal.UnicoPersonalInfoActivity
import com.velmenia.live.widgets.RefreshLayout
import com.velmenia.live.data.been.account.AccountConfigBean
import com.velmenia.live.data.been.account.ConfigListBean
import com.velmenia.live.db.helper.DBAccountConfigHelper
import com.velmenia.live.business.home.IndexActivity
import com.velmenia.live.business.live.ULiveAudienceActivity
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.LiveListPageBean
import com.velmenia.live.data.been.LoginBean
import live.ApiParams
import app.live.GiftRankFragment
import com.velmenia.live.ui.adapter.ExploreLabelAdapter
import app.live.RefreshEvent
import com.velmenia.live.business.home.sign.SignInDialogFragment
import com.velmenia.live.business.home.sign.SignInSuccessDialogFragmentNew
import com.velmenia.live.business.home.widgets.CenterMenuLayout
import com.velmenia.live.business.live.ULiveBroadcasterActivity
import com.velmenia.live.business.wallet.widget.QuickPaymentDialogFragment
import com.velmenia.live.ui.activity.CountryOnlineDetailActivity
import com.velmenia.live.ui.activity.GiftRankActivity
import org.greenrobot.eventbus.EventBus
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** C2 in a process of its own: the follow list is the first list the home store loads. */
@RunWith(RobolectricTestRunner::class)
class LiveTabFollowTest : LiveTabScreens() {
    /**
     * The stranger's room is on the same server, so exactly one live row shows that the list holds
     * followed rooms only. The second follow, of a member with no room, is what feeds the offline
     * section.
     */
    @Test
    fun followShowsLiveAndOfflineFollowsAndOpensRoomOrProfile() {
        val live = member("Live")
        val offline = member("Offline")
        val liveRoom = server.createRoom(live, "Followed", 0, 0, "en", "")
        server.createRoom(member("Stranger"), "Not followed", 0, 0, "en", "")
        server.follow(userId, live)
        server.follow(userId, offline)
        // Page 1 of the Live tab's pager is expected to be the FollowFragment; page picks it by
        // type once the pager has made it.
        val follow = page<FollowFragment>(liveTab(), 1)
        val list = list(follow)
        // The list fills from the server after the fragment shows, so rows are not read at once;
        // the check waits for both row types and fails if they have not appeared within
        // pullUntil's 20 s.
        pullUntil("followed rooms and members", follow) {
            rows(list).any { it is PopularViewHolder } && rows(list).any { it is FollowOfflineViewHolder }
        }
        assertEquals(1, rows(list).count { it is PopularViewHolder })
        // Only rows whose item view is itself a TextView give a text here, so the list must hold
        // exactly the two headers, live first, each formatted with a count of 1 for the one live
        // and one offline follow.
        assertEquals(listOf(app.getString(R.string.follow_live_header, 1), app.getString(R.string.follow_offline_header, 1)),
            rows(list).mapNotNull { (it.itemView as? TextView)?.text?.toString() })
        rows(list).first { it is PopularViewHolder }.itemView.performClick()
        // The click starts the audience screen with the room as its liveInfo extra, whose room
        // number must match the one the server gave the followed member's room.
        assertEquals(liveRoom.roomNo, roomOf(startedOf(ULiveAudienceActivity::class.java)).roomNo)
        rows(list).first { it is FollowOfflineViewHolder }.itemView.performClick()
        // startedOf consumes started intents in order, so the audience intent read above is
        // already gone; this call finds the profile screen opened by the offline row, with the
        // offline member's id as extra_member_id.
        assertEquals(offline, startedOf(UnicoPersonalInfoActivity::class.java)!!.getIntExtra("extra_member_id", 0))
    }
}
