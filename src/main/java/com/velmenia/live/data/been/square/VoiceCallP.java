/*
 * Serializable call record with an id, a channel name, three channel keys, a call number and
 * need_pay.
 */
package com.velmenia.live.data.been.square;

import java.io.Serializable;

public class VoiceCallP implements Serializable {
    public int id;
    public String channel_name;
    public String channel_key;
    public String sender_channel_key;
    public String receiver_channel_key;
    public String call_no;
    public int need_pay;

}
