/*
 * Holds a single int, isExist, with a getter and setter.
 */
package com.velmenia.live.data.been;

public class CheckPhone {

    public int isExist;

    public int getIsExist() {
        return isExist;
    }

    public void setIsExist(int isExist) {
        this.isExist = isExist;
    }
}
