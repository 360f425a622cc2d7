/*
 * Dispatches a play entry's jump to an action in the live room. jumpType 1 hands jumpUrl to
 * LiveActiveDialogFragment, 3 opens it in WebJSActivity, and 2 matches it against the PlayInfo
 * keywords to open a screen or game dialog, post an event or switch rooms. Other jumpType values
 * do nothing.
 */
@file:JvmName("PlayInfoKt")

package com.velmenia.live.data.been.live.play

import androidx.fragment.app.FragmentActivity
import com.velmenia.live.business.live.ULiveAudienceActivity
import com.velmenia.live.business.live.game.crazycar.GameCrazyCarDialogFragment
import com.velmenia.live.business.live.game.smashegg.SmashEggDialogFragment
import com.velmenia.live.business.live.game.zhuanpan.GameZpDialogFragment
import com.velmenia.live.business.live.guide.LiveGuideRechargeDialogFragment
import com.velmenia.live.business.live.tasktreasure.LiveTreasureBoxDialogFragment
import com.velmenia.live.business.live.video.panel.active.LiveActiveDialogFragment
import com.velmenia.live.business.wallet.widget.QuickPaymentDialogFragment
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.logDebug
import com.velmenia.live.core.utils.postEvent
import com.velmenia.live.data.been.LiveListPageBean
import com.velmenia.live.ui.activity.ShoppingActivity
import com.velmenia.live.ui.activity.VipActivity
import com.velmenia.live.ui.activity.WebJSActivity

fun handleLocalPlayType(activity: FragmentActivity?, roomNo: Int, roomId: Int, roomOwnerId: Int, jumpType: Int, jumpUrl: String?) {
    logDebug("handleLocalPlayType roomNo $roomNo roomOwnerId $roomOwnerId jumpType $jumpType jumpUrl $jumpUrl")
    // Returns after the log line when there is no activity, because every action needs it as
    // context or for its fragment manager.
    if (activity == null) return
    // True when the current user owns this room; VIP, mall, charge and room switching are then
    // skipped.
    val selfBroadcaster = roomOwnerId == getUser().id
    when (jumpType) {
        1 -> {
            // Types 1 and 3 do nothing when jumpUrl is null.
            if (jumpUrl == null) return
            LiveActiveDialogFragment.newInstance(roomNo, jumpUrl)
                    .show(activity.supportFragmentManager)
        }
        3 -> {
            if (jumpUrl == null) return
            WebJSActivity.start(activity, jumpUrl, "")
        }
        // Keywords are compared with exact, case-sensitive equality; an unknown jumpUrl matches no
        // branch and nothing happens.
        2 -> {
            when {
                jumpUrl == PlayInfo.TYPE_VIP -> {
                    if (selfBroadcaster) return
                    VipActivity.start(activity)
                }
                jumpUrl == PlayInfo.TYPE_MALL -> {
                    if (selfBroadcaster) return
                    ShoppingActivity.start(activity)
                }
                jumpUrl == PlayInfo.TYPE_HAPPY_WHEEL -> {
                    GameZpDialogFragment.newInstance(roomNo)
                            .show(activity.supportFragmentManager)
                }
                jumpUrl == PlayInfo.TYPE_TREASURE_BOX -> {
                    // The treasure box is opened with the owner id, not the room number like the
                    // game dialogs.
                    LiveTreasureBoxDialogFragment.newInstance(roomOwnerId)
                            .show(activity.supportFragmentManager)
                }
                jumpUrl == PlayInfo.TYPE_SMASH_EGG -> {
                    SmashEggDialogFragment.newInstance(roomNo)
                            .show(activity.supportFragmentManager)
                }
                jumpUrl == PlayInfo.TYPE_CRAZY_CAR -> {
                    GameCrazyCarDialogFragment.newInstance(roomNo, 0)
                            .show(activity.supportFragmentManager)
                }
                jumpUrl == PlayInfo.TYPE_RECHARGE -> {
                    LiveGuideRechargeDialogFragment.newInstance()
                            .show(activity.supportFragmentManager)
                }
                jumpUrl == PlayInfo.TYPE_CHARGE -> {
                    if (selfBroadcaster) return
                    QuickPaymentDialogFragment.newInstance(roomNo)
                            .show(activity.supportFragmentManager)
                }
                jumpUrl == PlayInfo.TYPE_LINK_MIC -> {
                    // Opens nothing itself; it only posts the room number for listeners of this
                    // event.
                    postEvent(Live2LinkMicClickEvent(roomNo))
                }
                // With ?. a null jumpUrl fails this test, so jumpUrl is non-null inside the
                // branch.
                jumpUrl?.startsWith(PlayInfo.TYPE_GO_ROOM) == true -> {
                    try {
                        // Cuts the seven-character prefix and splits on underscores; for example
                        // goRoom:0_123_45_678 gives type 0, room number 123, room id 45, user id
                        // 678.
                        val roomInfo = jumpUrl.substring(7).split("_")
                        val roomType = roomInfo[0].toInt() //房间类型
                        val liveRoomNo = roomInfo[1].toInt() //直播间号
                        val liveRoomId = roomInfo[2].toInt() //直播间id
                        val uId = roomInfo[3].toInt() //用户id

                        // No switch for the owner or when the target room number equals roomNo,
                        // the current room.
                        val sameRoom = roomNo == liveRoomNo
                        if (!selfBroadcaster && !sameRoom) {
                            activity.finish()
                            // Type 0 starts the room with startLiveWithRefer and type 1 with
                            // startLive, using the same page bean.
                            if (roomType == 0) {
                                ULiveAudienceActivity.startLiveWithRefer(activity, LiveListPageBean.LiveItemPageBean(liveRoomId, liveRoomNo, uId))
                            } else if (roomType == 1) {
                                ULiveAudienceActivity.startLive(activity, LiveListPageBean.LiveItemPageBean(liveRoomId, liveRoomNo, uId))
                            }
                        } else {
                            logDebug("do not jump selfBroadcaster[$selfBroadcaster] sameRoom[$sameRoom]")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
