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
    private fun newBuilder(channel: String): IMMessageBuilder {
        val data =
            TIMMessageBean().apply {
                this.data =
                    IMTransInfo().apply {
                        this.user = IMUserInfo.from(getUser()).copy(fbName = SharedPrefsUtil.getInstance().fbName, fbLevel = SharedPrefsUtil.getInstance().fbLevel)
                    }
            }

        return IMMessageBuilder(data, channel)
    }

    /**
     * The channel is roomNo as a decimal string. Identity is supplied by the caller.
     */
    fun buildTextMessage(roomNo: Int, data: String, identity: Int, color: String?) = newBuilder("$roomNo")
        .setText(data, color)
        .setIdentity(identity)
        .setMethod("sendMessage")
        .build()

    fun buildUserMessage(roomNo: Int, data: IMUserInfo) = newBuilder("$roomNo")
        .setUser(data)
        .setIdentity(8)
        .setMethod("onLight")
        .build()

    /**
     * Null mounts send an empty text instead of JSON.
     */
    fun buildEnterRoomMessage(roomNo: Int, mounts: JoinRoomBean.MountsDtoBean?): TIMMessageBean = newBuilder("$roomNo")
        .setText(mounts?.toJson2() ?: "", null)
        .setIdentity(5)
        .setMethod("onEnterRoom")
        .build()

    /**
     * Bypasses newBuilder. Returns null when buildEncryptedMessage does, otherwise a copy
     * on the channel roomNo.
     */
    fun buildCachedMessage(roomNo: Int, aseSignature: String?, rsaSignature: String?) = EncryptedMessageCodec.buildEncryptedMessage(aseSignature, rsaSignature)?.copy(channel = roomNo.toString())

}
