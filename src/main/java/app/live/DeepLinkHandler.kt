package app.live

import android.content.Intent
import android.net.Uri
import com.velmenia.live.data.been.LiveListPageBean

/**
 * Opens what a shared link points at. Share links (built by ShareHelper) end in "/live?roomId=..
 * &roomNo=..&roomOwnerId=..&..." for a live room and "/alhomepage?UserId=..&" for a profile; a
 * VIEW intent carrying one is handed to the callback as the room or the user id.
 */
class DeepLinkHandler private constructor() {

    interface Callback {
        fun onLiveItem(data: LiveListPageBean.LiveItemPageBean)

        fun onUserClick(userId: Int)
    }

    private var callback: Callback? = null

    /**
     * null detaches the current receiver; links handled meanwhile are dropped.
     */
    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    /**
     * Only ACTION_VIEW intents with a data Uri are read. A link without the ids it needs, or of
     * another kind, is ignored.
     */
    fun handleIntent(intent: Intent?) {
        if (intent == null || intent.action != Intent.ACTION_VIEW) return
        val uri = intent.data ?: return
        val target = callback ?: return
        when (uri.lastPathSegment) {
            "live" -> parseLiveItem(uri)?.let { target.onLiveItem(it) }
            "alhomepage" -> uri.intParam("UserId")?.let { target.onUserClick(it) }
        }
    }

    private fun parseLiveItem(uri: Uri): LiveListPageBean.LiveItemPageBean? {
        val roomNo = uri.intParam("roomNo") ?: return null
        return LiveListPageBean.LiveItemPageBean(
            roomId = uri.intParam("roomId") ?: 0,
            roomNo = roomNo,
            roomOwnerId = uri.intParam("roomOwnerId") ?: 0,
            roomOwnerProfilePicture = uri.getQueryParameter("roomOwnerProfilePicture") ?: "",
            roomImageUrl = uri.getQueryParameter("backgroundImageUrl") ?: "",
            roomName = uri.getQueryParameter("roomName") ?: ""
        )
    }

    private fun Uri.intParam(name: String): Int? = getQueryParameter(name)?.trim()?.toIntOrNull()

    companion object {
        val instance: DeepLinkHandler by lazy { DeepLinkHandler() }
    }
}
