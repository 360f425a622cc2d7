/*
 * Serializable profile for one user. It holds avatar URLs at several sizes, nickname, description,
 * a medal image, follow and friend flags, ids, sex, age and a few type and status codes, all as
 * public fields with no methods.
 */
package com.velmenia.live.data.been.square;

import java.io.Serializable;

public class VideoUserInfoB implements Serializable {
    public String avatar_60x60_url;
    public String avatar_100x100_url;
    public String avatar_small_url;
    public String avatar_url;
    public String avatar_big_url;
    public String nickname;
    public int user_type;
    public String description;
    public String medal_image_url;
    public boolean is_follow;
    public boolean is_friend;
    public String segment_text;
    public String segment;
    public String uid;
    public int id;
    public int sex;
    public String sid;
    public int age;
    public int talent_status;
}
