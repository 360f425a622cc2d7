package app.live

import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.toJson2
import com.velmenia.live.data.been.IMMessageBuilder
import com.velmenia.live.data.been.IMTransInfo
import com.velmenia.live.data.been.IMUserInfo
import com.velmenia.live.data.been.JoinRoomBean
import com.velmenia.live.data.been.TIMMessageBean

object IMMessageFactory {
    /**
     * Every message carries the sender from getUser(), with fbName and fbLevel taken from
     * SharedPrefsUtil.
     */
    private fun newBuilder(receiverId: String): IMMessageBuilder {
        val data =
            TIMMessageBean().apply {
                this.data =
                    IMTransInfo().apply {
                        this.user = IMUserInfo.from(getUser()).copy(fbName = SharedPrefsUtil.getInstance().fbName, fbLevel = SharedPrefsUtil.getInstance().fbLevel)
                    }
            }

        return IMMessageBuilder(data, receiverId)
    }

    /**
     * The receiver is userId as a decimal string. Identity is supplied by the caller.
     */
    fun buildTextMessage(userId: Int, data: String, identity: Int, extraInfo: String?) = newBuilder("$userId")
        .setText(data, extraInfo)
        .setIdentity(identity)
        .setMethod("sendMessage")
        .build()

    fun buildUserMessage(userId: Int, data: IMUserInfo) = newBuilder("$userId")
        .setUser(data)
        .setIdentity(8)
        .setMethod("onLight")
        .build()

    /**
     * Null mounts send an empty text instead of JSON.
     */
    fun buildEnterRoomMessage(userId: Int, mounts: JoinRoomBean.MountsDtoBean?): TIMMessageBean = newBuilder("$userId")
        .setText(mounts?.toJson2() ?: "", null)
        .setIdentity(5)
        .setMethod("onEnterRoom")
        .build()

    /**
     * Bypasses newBuilder. Returns null when buildEncryptedMessage does, otherwise a copy
     * addressed to userId.
     */
    fun buildCachedMessage(userId: Int, text: String?, extraInfo: String?) = EncryptedMessageCodec.buildEncryptedMessage(text, extraInfo)?.copy(channel = userId.toString())

}
