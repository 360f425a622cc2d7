/*
 * Serializable record for one call. It holds both parties' names and avatars, the target user id,
 * the channel name and keys, nested call and profile objects (VoiceCallP, VideoUserInfoP), and a
 * few counters and flags. All fields are public and are read or written directly; only msgId also
 * has accessors.
 */
package com.velmenia.live.data.been.square;

import java.io.Serializable;

public class CallInfoForm implements Serializable {
    public String from_nickname;
    public String to_nickname;
    public String from_avatar;
    public String to_avatar;
    public int to_user_id;
    public String account;
    public String call_no;
    public String chanle_name;
    public String channel_key;
    public String receiver_channel_key;
    public String sender_channel_key;
    public VoiceCallP videoCallP;
    public VideoUserInfoP userInfo;
    public int sessionId;
    public String action;
    public String msgId;
    public boolean iscoming;
    public int talent_order_history_id;
    public int duration;
    public int gift_num;
    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
    /**
     * Starts as true for every new instance, while isInRoom and iscoming start as false.
     */
    public boolean isCallFree = true;
    public boolean isInRoom;
    /**
     * Prints only some fields. It leaves out sender_channel_key, both nested objects, sessionId,
     * action, msgId, the three counters and the two trailing flags.
     */
    @Override
    public String toString() {
        return "CallInfoForm{" +
                "from_nickname='" + from_nickname + '\'' +
                ", to_nickname='" + to_nickname + '\'' +
                ", from_avatar='" + from_avatar + '\'' +
                ", to_avatar='" + to_avatar + '\'' +
                ", to_user_id=" + to_user_id +
                ", account='" + account + '\'' +
                ", call_no='" + call_no + '\'' +
                ", chanle_name='" + chanle_name + '\'' +
                ", channel_key='" + channel_key + '\'' +
                ", receiver_channel_key='" + receiver_channel_key + '\'' +
                ", iscoming=" + iscoming +
                '}';
    }
}
