/*
 * Carries one int value, firstFollow, with a getter and setter.
 */
package com.velmenia.live.data.been;

public class FollowBean {

    public int firstFollow;

    public int getFirstFollow() {
        return firstFollow;
    }

    public void setFirstFollow(int firstFollow) {
        this.firstFollow = firstFollow;
    }
}
