/*
 * Routes push messages by their type string. handleIntent reads a PushInfo from an activity's
 * intent, posts a box-gift payload as a sticky event or opens the live room. dispatchPushInfo
 * takes a PushInfo that is already parsed, posts the gift as a plain event or shows an in-app live
 * notification. Types other than these two do nothing.
 */
package app.live

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.fragment.app.FragmentActivity
import com.velmenia.live.business.live.ULiveAudienceActivity
import com.velmenia.live.core.utils.postEvent
import com.velmenia.live.core.utils.postStickyEvent
import com.velmenia.live.data.been.LiveListPageBean
import com.velmenia.live.data.been.task.PushTaskBoxGift
import com.velmenia.live.push.LiveNotificationView
import com.velmenia.live.push.PushReceiver

object PushNotificationHelper {

    fun registerPushReceiver(context: Context) {
        // Registers a new PushReceiver for this broadcast action on every call.
        context.registerReceiver(PushReceiver(), IntentFilter("com.velmenia.live.push.FIREBASE_MESSAGE"))
    }

    fun handleIntent(context: Activity, intent: Intent) {
        // An intent that yields no PushInfo ends the call with no effect.
        val info = PushInfo.fromIntent(intent) ?: return
        when (info.type) {
            "taskBoxGiftMember" -> (info.extra as PushTaskBoxGift)?.let {
                postStickyEvent(it)
            }
            "enterRoom" -> openLiveRoom(context, info.extra as PushLiveInfo)
        }
    }

    fun dispatchPushInfo(context: Context, pushInfo: PushInfo) {
        when (pushInfo.type) {
            "taskBoxGiftMember" -> (pushInfo.extra as PushTaskBoxGift)?.let {
                postEvent(it)
            }
            "enterRoom" -> showLiveNotification(context, pushInfo.extra as PushLiveInfo)
        }
    }

    fun openLiveRoom(activity: Activity, pd: PushLiveInfo?) {
        // Only a FragmentActivity with non-null info opens the room; anything else returns
        // silently.
        if (activity !is FragmentActivity) return
        pd ?: return
        // The push fields roomId, roomNo, streamerId, nickname and avatar are copied into a list
        // item to start the audience screen.
        ULiveAudienceActivity.startLiveWithRefer(activity, LiveListPageBean.LiveItemPageBean(pd.roomId, pd.roomNo, pd.streamerId, pd.streamerNickname, pd.streamerAvatar), 0)
    }

    fun showLiveNotification(context: Context, pd: PushLiveInfo?) {
        pd ?: return
        // A context that is not an Activity shows nothing, so dispatchPushInfo from such a context
        // drops enterRoom pushes.
        val act = context as? Activity ?: return
        LiveNotificationView(context).bindInfo(act, pd)
    }
}
