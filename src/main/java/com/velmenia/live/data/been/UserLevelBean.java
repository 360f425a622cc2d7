/*
 * Holds the user's current level, the experience earned within it and the total experience that
 * level needs, plus the profile picture. Each value is read through a plain getter.
 */
package com.velmenia.live.data.been;

// The user's level and experience (member/levelInfo).
public class UserLevelBean {

    public int curLevel;
    public int curExp;
    public int curLevelTotalExp;
    public String profilePicture;

    public int getCurLevel() {
        return curLevel;
    }

    public int getCurExp() {
        return curExp;
    }

    public int getCurLevelTotalExp() {
        return curLevelTotalExp;
    }

    public String getProfilePicture() {
        return profilePicture;
    }
}
