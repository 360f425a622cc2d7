/*
 * Holds a giver's id and profile picture, both as strings, with plain getters and setters. The id
 * is a String here, while GiftRankBean keeps giver ids as int.
 */
package com.velmenia.live.data.been;

public class GiftTopThreeBean {
    public String giveMemberId;
    public String giveProfilePicture;

    public String getGiveMemberId() {
        return giveMemberId;
    }

    public String getGiveProfilePicture() {
        return giveProfilePicture;
    }

    public void setGiveMemberId(String giveMemberId) {
        this.giveMemberId = giveMemberId;
    }

    public void setGiveProfilePicture(String giveProfilePicture) {
        this.giveProfilePicture = giveProfilePicture;
    }
}
