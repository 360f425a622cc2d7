/*
 * Serializable pair of sender and receiver profiles, plus a remaining-time count and a
 * description.
 */
package com.velmenia.live.data.been.square;

import java.io.Serializable;

public class VideoUserInfoP implements Serializable {
    public VideoUserInfoB sender_info;
    public VideoUserInfoB  receiver_info;
    public int remain_time;
    public String description;
}
